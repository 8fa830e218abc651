// Stand-in for the GetJar SDK (com.getjar.sdk.response.PurchaseResponse): a purchase answer from
// the offer page.
package com.getjar.sdk.response;

import java.io.Serializable;

public class PurchaseResponse implements Serializable {

    private final int amount;
    private final String productId;
    private final String productName;
    private final String transactionId;

    public PurchaseResponse(int amount, String productId, String productName, String transactionId) {
        this.amount = amount;
        this.productId = productId;
        this.productName = productName;
        this.transactionId = transactionId;
    }

    public int getAmount() {
        return amount;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getTransactionId() {
        return transactionId;
    }
}
