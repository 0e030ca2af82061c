/*
 * Starts the billing chain once the store service binds: connecting makes the manager check
 * billing support, and that check's handler may in turn start login. A disconnect is only logged,
 * and an outdated service app triggers the update flow.
 */
package com.zalbezo.gp.iap;

import com.zalbezo.gp.utils.LogUtil;
import com.onestore.iap.api.PurchaseClient;

class ServiceConnectionHandler implements PurchaseClient.ServiceConnectionListener {
    final OneStorePayManager manager;

    ServiceConnectionHandler(OneStorePayManager manager) {
        this.manager = manager;
    }

    @Override
    public void onConnected() {
        LogUtil.d("Service connected");
        manager.checkBillingSupported();
    }

    @Override
    public void onDisconnected() {
        LogUtil.d("Service disconnected");
    }

    @Override
    public void onErrorNeedUpdateException() {
      LogUtil.d("connect onError, 원스토어 서비스앱의 업데이트가 필요합니다");
        manager.launchUpdateFlow();
    }
}
