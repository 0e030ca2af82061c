/*
 * Receives the result of the store's purchase screen and decides whether the purchase is passed on
 * for crediting. On success the developer payload is saved first. The payload must then pass the
 * manager's check, and the signature must pass PayHelper's check, before manager.handlePurchase
 * runs; failing either only logs. Errors are logged, and an outdated store service app triggers
 * the update flow.
 */
package com.zalbezo.gp.iap;

import com.zalbezo.gp.utils.LogUtil;
import com.zalbezo.gp.utils.SpUtil;
import com.onestore.iap.api.IapResult;
import com.onestore.iap.api.PurchaseClient;
import com.onestore.iap.api.PurchaseData;

class PurchaseFlowHandler implements PurchaseClient.PurchaseFlowListener {
    final OneStorePayManager manager;
    PurchaseFlowHandler(OneStorePayManager manager) {
        this.manager = manager;
    }

    @Override
    public void onSuccess(PurchaseData purchaseData) {
        
        LogUtil.d("launchPurchaseFlowAsync onSuccess, " + purchaseData.toString());
        // Remember the developer payload per product
        SpUtil.put(manager.context, purchaseData.getProductId() + "payload", purchaseData.getDeveloperPayload());

        if(!manager.validatePayload(purchaseData.getDeveloperPayload())) {
            
            LogUtil.d("onSuccess() :: payload is not valid.");
        } else {
            // The signature is checked against the raw purchase JSON string, not against the
            // parsed PurchaseData object.
            boolean bRet = PayHelper.verifyPurchase(manager.context, purchaseData.getPurchaseData(),
                    purchaseData.getSignature());
            
            LogUtil.d("onSuccess() :: verifyPurchase " + bRet);

            if (bRet) {
                LogUtil.d("pay1sid" + manager.serverId
                        + "roleid" + manager.roleId
                        + "sdkuid" + manager.sdkUid
                        + "cpoid" + manager.coOrderId
                        + "purchaseid" + purchaseData.getPurchaseId()
                );
                manager.handlePurchase(purchaseData);

            }
        }
    }

    @Override
    public void onError(IapResult result) {
        
        LogUtil.d("launchPurchaseFlowAsync onError, " + result.toString());
    }

    @Override
    public void onErrorRemoteException() {
        
        LogUtil.d("launchPurchaseFlowAsync onError, 원스토어 서비스와 연결을 할 수 없습니다");
    }

    @Override
    public void onErrorSecurityException() {
        LogUtil.d("launchPurchaseFlowAsync onError, 비정상 앱에서 결제가 요청되었습니다");
    }

    @Override
    public void onErrorNeedUpdateException() {
      LogUtil.d("launchPurchaseFlowAsync onError, 원스토어 서비스앱의 업데이트가 필요합니다");
        manager.launchUpdateFlow();
    }
}
