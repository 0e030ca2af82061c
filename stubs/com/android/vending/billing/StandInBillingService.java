package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for Google Play's in-app billing service (not rebuilt: a billing service). Bound in
 * place of Play's "com.android.vending.billing.InAppBillingService.BIND". It answers unpaid: no
 * owned purchases, SKU details computed from the SKU asked for, and a buy whose screen answers
 * "canceled". Only a test's own call (addOwned, payNextBuy) gives an owned purchase or a paid buy,
 * signed with the key that test made.
 */
public class StandInBillingService extends IInAppBillingService.Stub {
    /** sku -> {purchase json, signature, token} */
    public final Map<String, String[]> owned = new LinkedHashMap<>();
    public String lastBuySku, lastBuyPayload;
    private final Context context;
    private String nextOrderId;
    private PrivateKey nextKey;

    public StandInBillingService(Context context) {
        this.context = context.getApplicationContext();
    }

    /** A test's own call: the user owns an unconsumed purchase of sku. */
    public synchronized void addOwned(String sku, String payload, String orderId, PrivateKey key) throws Exception {
        JSONObject json = new JSONObject().put("orderId", orderId).put("packageName", context.getPackageName())
                .put("productId", sku).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                .put("developerPayload", payload).put("purchaseToken", "token." + orderId);
        String data = json.toString();
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(key);
        signer.update(data.getBytes(StandardCharsets.UTF_8));
        owned.put(sku, new String[]{data, Base64.encodeToString(signer.sign(), Base64.NO_WRAP), "token." + orderId});
    }

    /** A test's own call: the next buy is paid, with this order id, signed with key. */
    public synchronized void payNextBuy(String orderId, PrivateKey key) {
        nextOrderId = orderId;
        nextKey = key;
    }

    /** What Play's buy screen returns for the last buy intent: fills data, returns the result code. */
    public synchronized int answerBuy(Intent data) throws Exception {
        if (nextKey == null) {
            data.putExtra("RESPONSE_CODE", 1);
            return Activity.RESULT_CANCELED;
        }
        addOwned(lastBuySku, lastBuyPayload, nextOrderId, nextKey);
        nextKey = null;
        String[] purchase = owned.get(lastBuySku);
        data.putExtra("RESPONSE_CODE", 0);
        data.putExtra("INAPP_PURCHASE_DATA", purchase[0]);
        data.putExtra("INAPP_DATA_SIGNATURE", purchase[1]);
        return Activity.RESULT_OK;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion >= 3 && ("inapp".equals(type) || "subs".equals(type)) ? 0 : 3;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            if (sku == null || sku.isEmpty()) {
                continue;
            }
            // The price is read from the SKU's digits (e.g. "gem_499" costs 4.99 USD), else 0.99.
            String digits = sku.replaceAll("\\D", "");
            long cents = digits.isEmpty() ? 99 : Long.parseLong(digits.substring(0, Math.min(digits.length(), 9)));
            try {
                details.add(new JSONObject().put("productId", sku).put("type", type)
                        .put("price", String.format(java.util.Locale.US, "$%d.%02d", cents / 100, cents % 100))
                        .put("price_amount_micros", cents * 10000).put("price_currency_code", "USD")
                        .put("title", sku).put("description", sku).toString());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", 0);
        result.putStringArrayList("DETAILS_LIST", details);
        return result;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle result = new Bundle();
        if (owned.containsKey(sku)) {
            result.putInt("RESPONSE_CODE", 7);
            return result;
        }
        lastBuySku = sku;
        lastBuyPayload = developerPayload;
        Intent buy = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending").putExtra("sku", sku);
        result.putInt("RESPONSE_CODE", 0);
        result.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, buy,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        return result;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> skus = new ArrayList<>(), data = new ArrayList<>(), signatures = new ArrayList<>();
        if ("inapp".equals(type)) {
            for (Map.Entry<String, String[]> entry : owned.entrySet()) {
                skus.add(entry.getKey());
                data.add(entry.getValue()[0]);
                signatures.add(entry.getValue()[1]);
            }
        }
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", 0);
        result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return result;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        for (Map.Entry<String, String[]> entry : owned.entrySet()) {
            if (entry.getValue()[2].equals(purchaseToken)) {
                owned.remove(entry.getKey());
                return 0;
            }
        }
        return 8;
    }
}
