/*
 * Passes the response for an uploaded record, together with that record, to
 * PayManager.handleConsumeCheckResult through the PayHandler it holds. A failed request has no
 * effect.
 */
package com.zalbezo.gp.service;

import com.zalbezo.gp.model.PurchaseRecord;
import com.zalbezo.gp.utils.HttpCallback;

import okhttp3.Call;

class UploadCallback implements HttpCallback {
    final PayManager.PayHandler holder;
    final PurchaseRecord purchase;


    UploadCallback(PayManager.PayHandler holder, PurchaseRecord purchase) {
        this.holder = holder;
        this.purchase = purchase;
    }

    @Override
    public void onResponse(String response, int id) {
        holder.service.handleConsumeCheckResult(response, purchase);
    }

    @Override
    public void onError(Call call, Exception e, int id) {

    }
}
