/*
 * Receives the list of purchases the store still holds for the app and decides the next step of
 * the purchase sequence. Owned purchases are handed back to the manager before any new purchase is
 * made. The manager opens the purchase screen only when the list is empty. The productType
 * argument is not used. Errors are logged under a fixed tag, and the outdated-service case also
 * starts the update flow.
 */
package com.zalbezo.gp.iap;

import android.util.Log;

import com.onestore.iap.api.IapResult;
import com.onestore.iap.api.PurchaseClient;
import com.onestore.iap.api.PurchaseData;

import java.util.List;

class QueryPurchasesHandler implements PurchaseClient.QueryPurchaseListener {
    private static final String TAG = "AcmeOnsStorePayV5";

    final OneStorePayManager manager;
    QueryPurchasesHandler(OneStorePayManager manager) {
        this.manager = manager;
    }

    @Override
    public void onSuccess(List<PurchaseData> purchaseDataList, String productType) {
        
        Log.d(TAG, "queryPurchasesAsync onSuccess, " + purchaseDataList.size());
        // A non-empty list goes to the manager for handling. An empty list starts the purchase
        // flow.
        if(purchaseDataList.size() > 0) {
            
            manager.handlePurchaseList(purchaseDataList);
        } else {
            
            manager.launchPurchaseFlow();
        }
    }

    @Override
    public void onErrorRemoteException() {
        
        Log.e(TAG, "queryPurchasesAsync onError, 원스토어 서비스와 연결을 할 수 없습니다");
    }

    @Override
    public void onErrorSecurityException() {
        Log.e(TAG, "queryPurchasesAsync onError, 비정상 앱에서 결제가 요청되었습니다");
    }

    @Override
    public void onErrorNeedUpdateException() {
      Log.e(TAG, "queryPurchasesAsync onError, 원스토어 서비스앱의 업데이트가 필요합니다");
        manager.launchUpdateFlow();
    }

  @Override
  public void onError(IapResult result) {
    Log.e(TAG, " v onError, " + result.toString());
  }
}
