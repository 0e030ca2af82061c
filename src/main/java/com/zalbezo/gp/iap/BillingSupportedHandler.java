/*
 * Receives the store's answer to the billing-support check and reacts to it. Success is only
 * logged. A login-required result sends the manager into its login flow, and an outdated store
 * service app sends it into its update flow. Remote and security failures are only logged. The
 * handler holds the manager only to make those two calls.
 */
package com.zalbezo.gp.iap;

import com.zalbezo.gp.utils.LogUtil;
import com.onestore.iap.api.IapResult;
import com.onestore.iap.api.PurchaseClient;

class BillingSupportedHandler implements PurchaseClient.BillingSupportedListener {
    final OneStorePayManager manager;
    BillingSupportedHandler(OneStorePayManager manager) {
        this.manager = manager;
    }

    @Override
    public void onSuccess() {
        LogUtil.d("isBillingSupportedAsync onSuccess");
    }

    @Override
    public void onError(IapResult result) {
        
        LogUtil.d("isBillingSupportedAsync onError, " + result.getCode() + "1");
        if (IapResult.RESULT_NEED_LOGIN == result) {
            manager.launchLoginFlow();
        }
    }

    @Override
    public void onErrorRemoteException() {
        
        LogUtil.d("onErrorRemoteException onError, 원스토어 서비스와 연결을 할 수 없습니다");
    }

    @Override
    public void onErrorSecurityException() {
        LogUtil.d("onErrorSecurityException onError, 비정상 앱에서 결제가 요청되었습니다");
    }

    @Override
    public void onErrorNeedUpdateException() {
      LogUtil.d("onErrorNeedUpdateException onError, 원스토어 서비스앱의 업데이트가 필요합니다");
        manager.launchUpdateFlow();
    }
}
