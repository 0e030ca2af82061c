/*
 * Turns a purchase verification reply into a handler message. It reads the JSON status field and
 * sends a message whose what is 0 or 1. The message carries the local record in a Bundle under
 * "purchase", and the Google purchase in obj when one was given.
 */
package com.zalbezo.gp.service;

import android.os.Bundle;
import android.os.Message;

import com.zalbezo.gp.model.PurchaseRecord;
import com.zalbezo.gp.utils.HttpCallback;
import com.zalbezo.gp.utils.Purchase;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

class PurchaseVerifyCallback implements HttpCallback {
    final Purchase inventoryPurchase;
    final PurchaseRecord purchase;
    final PayManager service;

    PurchaseVerifyCallback(PayManager service, PurchaseRecord purchase, Purchase inventoryPurchase) {
        this.service = service;
        this.purchase = purchase;
        this.inventoryPurchase = inventoryPurchase;
    }

    @Override
    public void onResponse(String response, int id) {
        try {
            JSONObject resultObject = new JSONObject(response);

            String status = resultObject.optString("status");
            // Any other status sends no message; a body that is not JSON sends message 2.
            if ("0".equals(status)) {
                Message msg = service.handler.obtainMessage();
                Bundle bundle = new Bundle();
                // putSerializable accepts the record because PurchaseRecord implements
                // Serializable.
                bundle.putSerializable("purchase", purchase);
                msg.setData(bundle);
                msg.what = 0;
                // When inventoryPurchase is null, obj is left unset and stays null for the
                // handler.
                if (inventoryPurchase != null) {
                    msg.obj = inventoryPurchase;
                }
                service.handler.sendMessage(msg);
            } else if ("1".equals(status)) {

                Message msg = service.handler.obtainMessage();
                Bundle bundle = new Bundle();
                bundle.putSerializable("purchase", purchase);
                msg.setData(bundle);
                msg.what = 1;
                if (inventoryPurchase != null) {
                    msg.obj = inventoryPurchase;
                }
                service.handler.sendMessage(msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            service.handler.sendEmptyMessage(2);
        }
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        // A network failure sends the bare message 2, with neither the record nor the purchase.
        service.handler.sendEmptyMessage(2);
    }
}
