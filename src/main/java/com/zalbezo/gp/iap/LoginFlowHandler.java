/*
 * Receives the outcome of the store's login screen, which the billing-support check opens when the
 * store reports that login is needed. Success and every error are only logged, so this handler
 * does not resume the purchase after a login. An outdated store service app makes the manager
 * start its update flow.
 */
package com.zalbezo.gp.iap;

import com.zalbezo.gp.utils.LogUtil;
import com.onestore.iap.api.IapResult;
import com.onestore.iap.api.PurchaseClient;

class LoginFlowHandler implements PurchaseClient.LoginFlowListener {
    final OneStorePayManager manager;
    LoginFlowHandler(OneStorePayManager manager) {
        this.manager = manager;
    }

    @Override
    public void onSuccess() {

        LogUtil.d("launchLoginFlowAsync onSuccess");
    }

    @Override
    public void onError(IapResult result) {

        LogUtil.d("launchLoginFlowAsync onError, " + result.toString());
    }

    @Override
    public void onErrorRemoteException() {
        
        LogUtil.d("launchLoginFlowAsync onError, 원스토어 서비스와 연결을 할 수 없습니다");
    }

    @Override
    public void onErrorSecurityException() {
        LogUtil.d("launchLoginFlowAsync onError, 비정상 앱에서 결제가 요청되었습니다");
    }

    @Override
    public void onErrorNeedUpdateException() {
      LogUtil.d("launchLoginFlowAsync onError, 원스토어 서비스앱의 업데이트가 필요합니다");
        manager.launchUpdateFlow();
    }
}
