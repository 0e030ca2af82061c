package com.onestore.iap.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for ONE store's purchase data (the store's billing service is not rebuilt): the signed
 * purchase JSON, its signature and the fields the SDK reads from it.
 */
public class PurchaseData {
    private final String purchaseData;
    private final String signature;
    private final JSONObject json;

    public PurchaseData(String purchaseData, String signature) throws JSONException {
        this.purchaseData = purchaseData;
        this.signature = signature;
        this.json = new JSONObject(purchaseData);
    }

    public String getPurchaseData() {
        return purchaseData;
    }

    public String getSignature() {
        return signature;
    }

    public String getOrderId() {
        return json.optString("orderId");
    }

    public String getPackageName() {
        return json.optString("packageName");
    }

    public String getProductId() {
        return json.optString("productId");
    }

    public String getPurchaseId() {
        return json.optString("purchaseId");
    }

    public String getDeveloperPayload() {
        return json.optString("developerPayload");
    }

    @Override
    public String toString() {
        return purchaseData;
    }
}
