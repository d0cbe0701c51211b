package com.fsecure.key.internal.http;

/** The store receipt and its signature, sent inside a {@link VerifyRequest}. */
public final class PurchaseData {
    private String receipt;
    private String signature;

    public String getReceipt() {
        return receipt;
    }

    public void setReceipt(String receipt) {
        this.receipt = receipt;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }
}
