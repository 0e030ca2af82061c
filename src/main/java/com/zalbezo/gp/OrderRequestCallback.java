/*
 * HTTP callback for one order submission; it keeps the purchase it was created for, so the server
 * reply is handled against that same purchase.
 */
package com.zalbezo.gp;

import android.widget.Toast;

import com.zalbezo.gp.google.Purchase;
import com.zalbezo.gp.utils.HttpCallback;
import com.zalbezo.gp.utils.LogUtil;
import com.zalbezo.gp.utils.MResource;

import okhttp3.Call;

// 订单提交请求的回调
class OrderRequestCallback implements HttpCallback {

    final GooglePayManager parent;

    final Purchase purchase;

    OrderRequestCallback(GooglePayManager parent, Purchase purchase) {
        this.parent = parent;
        this.purchase = purchase;
    }

    @Override
    public void onResponse(String result, int id) {
        parent.handleServerResponse(result, purchase);
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        // A network error notifies failure and shows a retry message but does not consume the
        // purchase here.
        parent.notifyFailure();
        LogUtil.d("SECOND_REQUEST Call" + call + "Exception " + e.toString() + "id " + id);
        LogUtil.d("支付成功，提交服务器失败,尝试重新请求");
        Toast.makeText(parent.context, MResource.getIdByName(parent.context, "string", "network_error_request_again"), Toast.LENGTH_LONG).show();
    }
}
