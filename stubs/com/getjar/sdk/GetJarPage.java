// Stand-in for the GetJar SDK (com.getjar.sdk.GetJarPage): the offer page answers unpaid. Showing
// it sends the context's receiver a CloseResponse, as when the user closes the page without
// earning the product.
package com.getjar.sdk;

import android.os.Bundle;

import com.getjar.sdk.response.CloseResponse;

public class GetJarPage {

    private final GetJarContext context;
    private String productId;
    private String productName;
    private String productDescription;
    private int productCost;

    public GetJarPage(GetJarContext context) {
        this.context = context;
    }

    public void setProduct(String productId, String productName, String productDescription, int productCost) {
        this.productId = productId;
        this.productName = productName;
        this.productDescription = productDescription;
        this.productCost = productCost;
    }

    public void showPage() {
        Bundle result = new Bundle();
        result.putSerializable("response", new CloseResponse());
        context.getReceiver().send(0, result);
    }
}
