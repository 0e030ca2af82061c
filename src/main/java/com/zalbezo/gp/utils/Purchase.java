/*
 * Holds one purchase as a JSON string and its signature, with the main fields parsed out of that
 * JSON. The raw JSON is kept exactly as given next to the signature, and each field is read with
 * optString, so a missing key yields an empty string instead of an error. The copy constructor
 * lets subclasses start from an existing purchase with all eight fields.
 */
package com.zalbezo.gp.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One in-app purchase as Play reports it: the signed JSON and its signature.
 */
public class Purchase {
    String mItemType;
    String mOrderId;
    String mPackageName;
    String mSku;
    String mDeveloperPayload;
    String mToken;
    String mOriginalJson;
    String mSignature;

    /**
     * Throws JSONException when the text is not a JSON object; mItemType and mOriginalJson are
     * already set by then.
     */
    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        mItemType = itemType;
        mOriginalJson = jsonPurchaseInfo;
        JSONObject o = new JSONObject(mOriginalJson);
        mOrderId = o.optString("orderId");
        mPackageName = o.optString("packageName");
        mSku = o.optString("productId");
        mDeveloperPayload = o.optString("developerPayload");
        // Prefers "token" and falls back to "purchaseToken"; when both are absent the result is
        // "".
        mToken = o.optString("token", o.optString("purchaseToken"));
        mSignature = signature;
    }

    /**
     * Copies references field by field; all fields are Strings, so the copy shares nothing that
     * can change.
     */
    protected Purchase(Purchase other) {
        mItemType = other.mItemType;
        mOrderId = other.mOrderId;
        mPackageName = other.mPackageName;
        mSku = other.mSku;
        mDeveloperPayload = other.mDeveloperPayload;
        mToken = other.mToken;
        mOriginalJson = other.mOriginalJson;
        mSignature = other.mSignature;
    }

    public String getOrderId() { return mOrderId; }
    public String getPackageName() { return mPackageName; }
    public String getSku() { return mSku; }
    public String getDeveloperPayload() { return mDeveloperPayload; }
    public String getToken() { return mToken; }
    public String getOriginalJson() { return mOriginalJson; }
    public String getSignature() { return mSignature; }

    @Override
    public String toString() { return "PurchaseInfo(type:" + mItemType + "):" + mOriginalJson; }
}
