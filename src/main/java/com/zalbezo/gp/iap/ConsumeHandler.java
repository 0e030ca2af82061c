/*
 * Receives the outcome of consuming a purchase, the last step after the server has credited it.
 * Every callback only writes a log line, except the outdated-service case, which asks the manager
 * to start the update flow. A failed consume is not retried by this handler.
 */
package com.zalbezo.gp.iap;

import com.zalbezo.gp.utils.LogUtil;
import com.onestore.iap.api.IapResult;
import com.onestore.iap.api.PurchaseClient;
import com.onestore.iap.api.PurchaseData;

class ConsumeHandler implements PurchaseClient.ConsumeListener {
    final OneStorePayManager manager;
    ConsumeHandler(OneStorePayManager manager) {
        this.manager = manager;
    }

    @Override
    public void onSuccess(PurchaseData purchaseData) {
        
        LogUtil.d("consumeAsync onSuccess, " + purchaseData.toString());
    }

    @Override
    public void onErrorRemoteException() {
        
        LogUtil.d("consumeAsync onError, 원스토어 서비스와 연결을 할 수 없습니다");
    }

    @Override
    public void onErrorSecurityException() {
        LogUtil.d("consumeAsync onError, 비정상 앱에서 결제가 요청되었습니다");
    }

    @Override
    public void onErrorNeedUpdateException() {
        LogUtil.d("consumeAsync onError, 원스토어 서비스앱의 업데이트가 필요합니다");
        manager.launchUpdateFlow();
    }

    @Override
    public void onError(IapResult result) {

        LogUtil.d("consumeAsync onError, " + result.toString());
    }
}
