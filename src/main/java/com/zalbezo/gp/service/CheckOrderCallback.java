/*
 * Receives the server's answer on whether an order was already submitted and forwards it, with the
 * inventory and the record, to PayManager.handleVerifyResult; a network error sends message 2 to
 * the handler instead.
 */
package com.zalbezo.gp.service;

import com.zalbezo.gp.model.PurchaseRecord;
import com.zalbezo.gp.utils.HttpCallback;
import com.zalbezo.gp.utils.Inventory;
import com.zalbezo.gp.utils.LogUtil;

import okhttp3.Call;

class CheckOrderCallback implements HttpCallback {
    final PayManager.PayHandler holder;
    final Inventory inventory;
    final PurchaseRecord purchase;

    CheckOrderCallback(PayManager.PayHandler holder, Inventory inventory, PurchaseRecord purchase) {
        this.holder = holder;
        this.inventory = inventory;
        this.purchase = purchase;
    }

    @Override
    public void onResponse(String response, int id) {
        LogUtil.i("检查是否提交过订单返回结果：" + response);

        // With no inventory the response is logged but not handled.
        if (inventory != null) {
            holder.service.handleVerifyResult(response, inventory, purchase);
        }
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        holder.service.handler.sendEmptyMessage(2);
    }
}
