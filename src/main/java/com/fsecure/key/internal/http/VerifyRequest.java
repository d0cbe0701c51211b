package com.fsecure.key.internal.http;

/** Body of the voucher and Play Store ticket verifiers: the product and its purchase data. */
public final class VerifyRequest {
    private String product_id;
    private PurchaseData purchase_data;

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public PurchaseData getPurchase_data() {
        return purchase_data;
    }

    public void setPurchase_data(PurchaseData purchase_data) {
        this.purchase_data = purchase_data;
    }
}
