/*
 * Hands the order report response and its local record to PayManager.handleOrderResult, reaching
 * PayManager through the PayHandler it was created with. An error triggers nothing.
 */
package com.zalbezo.gp.service;

import com.zalbezo.gp.model.PurchaseRecord;
import com.zalbezo.gp.utils.HttpCallback;

import okhttp3.Call;

class ReportCallback implements HttpCallback {
    final PayManager.PayHandler holder;
    final PurchaseRecord purchase;

    ReportCallback(PayManager.PayHandler holder, PurchaseRecord purchase) {
        this.holder = holder;
        this.purchase = purchase;
    }

    @Override
    public void onResponse(String response, int id) {
        holder.service.handleOrderResult(response, purchase);
    }

    @Override
    public void onError(Call call, Exception e, int id) {

    }
}
