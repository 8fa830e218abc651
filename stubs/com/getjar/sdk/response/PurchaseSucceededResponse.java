// Stand-in for the GetJar SDK (com.getjar.sdk.response.PurchaseSucceededResponse): the product
// was earned.
package com.getjar.sdk.response;

public class PurchaseSucceededResponse extends PurchaseResponse {

    public PurchaseSucceededResponse(int amount, String productId, String productName, String transactionId) {
        super(amount, productId, productName, transactionId);
    }
}
