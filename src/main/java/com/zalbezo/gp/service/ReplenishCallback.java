/*
 * Forwards the reissue server reply and its Google purchase to PayManager.handleReissueResult. A
 * network error is only logged, so nothing is retried here.
 */
package com.zalbezo.gp.service;

import com.zalbezo.gp.utils.HttpCallback;
import com.zalbezo.gp.utils.LogUtil;
import com.zalbezo.gp.utils.Purchase;

import okhttp3.Call;

class ReplenishCallback implements HttpCallback {

    final Purchase purchase;
    final PayManager service;

    ReplenishCallback(PayManager service, Purchase purchase) {
        this.service = service;
        this.purchase = purchase;

    }

    @Override
    public void onResponse(String response, int id) {
        service.handleReissueResult(response, purchase);
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        LogUtil.d("补单出现异常");
    }
}
