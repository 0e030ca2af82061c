/*
 * Passes the server response for a submitted order, together with the local record and the
 * matching Google purchase, to PayManager.handlePayResult.
 */
package com.zalbezo.gp.service;

import com.zalbezo.gp.model.PurchaseRecord;
import com.zalbezo.gp.utils.HttpCallback;
import com.zalbezo.gp.utils.Purchase;

import okhttp3.Call;

class OrderSubmitCallback implements HttpCallback {

    final PurchaseRecord purchase;
    final PayManager service;
    final Purchase inventoryPurchase;

    OrderSubmitCallback(PayManager service, PurchaseRecord purchase, Purchase inventoryPurchase) {
        this.service = service;
        this.purchase = purchase;
        this.inventoryPurchase = inventoryPurchase;
    }

    @Override
    public void onResponse(String response, int id) {
        // Parsing and any follow-up are left to handlePayResult; this class makes no checks of its
        // own.
        service.handlePayResult(response, purchase, inventoryPurchase);
    }

    @Override
    public void onError(Call call, Exception e, int id) {
    }
}
