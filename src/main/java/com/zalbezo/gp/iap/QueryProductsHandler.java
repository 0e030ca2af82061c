/*
 * Receives the result of a product details query from the store. Every outcome is only written to
 * the Android log under a fixed tag. The returned product list is neither stored nor passed to the
 * manager, so the only case with an effect is an outdated service app, which starts the manager's
 * update flow.
 */
package com.zalbezo.gp.iap;

import android.util.Log;

import com.onestore.iap.api.IapResult;
import com.onestore.iap.api.ProductDetail;
import com.onestore.iap.api.PurchaseClient;

import java.util.List;

class QueryProductsHandler implements PurchaseClient.QueryProductsListener {
    private static final String TAG = "AcmeOnsStorePayV5";

    final OneStorePayManager manager;
    QueryProductsHandler(OneStorePayManager manager) {
        this.manager = manager;
    }

    @Override
    public void onSuccess(List<ProductDetail> productDetails) {
        
        Log.d(TAG, "queryProductsAsync onSuccess, " + productDetails.toString());
    }

    @Override
    public void onErrorRemoteException() {
        
        Log.e(TAG, "queryProductsAsync onError, 원스토어 서비스와 연결을 할 수 없습니다");
    }

    @Override
    public void onErrorSecurityException() {
        Log.e(TAG, "queryProductsAsync onError, 비정상 앱에서 결제가 요청되었습니다");
    }

    @Override
    public void onErrorNeedUpdateException() {
        Log.e(TAG, "queryProductsAsync onError, 원스토어 서비스앱의 업데이트가 필요합니다");
        manager.launchUpdateFlow();
    }

  @Override
  public void onError(IapResult result) {
    Log.e(TAG, "queryProductsAsync onError, " + result.toString());
  }
}
