/*
 * Handles the server's reply to an order-creation request and, on success, starts the Google Play
 * purchase. The purchase state it reads and writes is the object reached through
 * parent.parent.parent. That object supplies the ids, amount and billing helper, and it receives
 * notifyFailure when the order is refused or closed.
 */
package com.zalbezo.gp;

import android.widget.Toast;

import com.zalbezo.gp.google.BillingClient;
import com.zalbezo.gp.listener.PayVerifyCallback;
import com.zalbezo.gp.utils.ZalbeZoUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * PriceQueryListener creates one instance for each order it requests.
 */
class PayResultListener implements PayVerifyCallback {
  private final PriceQueryListener parent;

  PayResultListener(PriceQueryListener parent) {
    this.parent = parent;
  }

  /**
   * Closing the order request counts as a failed payment.
   */
  @Override
  public void onClose() {
    parent.parent.parent.notifyFailure();
  }

  @Override
  public void onPayResult(String response) {
    try {
      JSONObject jo = new JSONObject(response);
      String status = jo.optString("status");
      String code = jo.optString("code");
      String message = jo.optString("message");
      // Only status "1" together with code "100" goes on to the purchase. Any other pair, for
      // example status "1" with code "200", reports failure and shows the server's message as a
      // toast.
      if (status.equals("1") && code.equals("100")) {    // 进入google充值
        String data = jo.optString("data");
        JSONObject datajo = new JSONObject(data);
        String ey_order_id = datajo.optString("ey_order_id");/*获取的订单号*/
        String cp_order_id = datajo.optString("cp_order_id");/*传递过来的的订单号*/
        String skunet = datajo.optString("sku");
        String amoutnet = datajo.optString("amount");
        /*
         * 如果amoutnet 和sku为空，取我们之前传过来的值 amount sku
         * */
        if (ZalbeZoUtil.isNullOrEmpty(amoutnet))
          amoutnet = parent.parent.parent.amount;
        if (ZalbeZoUtil.isNullOrEmpty(skunet))
          skunet = parent.parent.parent.sku;
        // An empty ctext is replaced with "ctext" in the shared state itself, so later orders for
        // the same purchase also see it.
        if (ZalbeZoUtil.isNullOrEmpty(parent.parent.parent.ctext))
          parent.parent.parent.ctext = "ctext";
        /*googlePay里面传值方法*/
        String payload = parent.parent.parent.gameId + "$" + parent.parent.parent.coin + "$"
                + parent.parent.parent.serverId + "$" + parent.parent.parent.roleId + "$"
                + parent.parent.parent.sdkUid + "$" + amoutnet + "$"
                + parent.parent.parent.product + "$" + cp_order_id + "$"
                + skunet + "$" + parent.parent.parent.currencyCode+"$"+ ey_order_id+"$"
                + parent.parent.parent.ctext;
        // The payload has twelve "$"-separated fields:
        // gameId$coin$serverId$roleId$sdkUid$amount$product$cp_order_id$sku$currency$ey_order_id$ctext,
        // where currency comes from currencyCode. A "$" inside any value shifts every later field.
        // Request code 10001 must match EyouSDK.onActivityResult.
        try {
          // If another billing operation is running, the exception is printed and no purchase
          // starts.
          parent.parent.parent.billingHelper.startPurchase(
                  parent.parent.parent.activity, skunet, 10001, parent.parent.parent.purchaseListener,
                  payload);
        } catch (BillingClient.AsyncOperationInProgressException e) {
          e.printStackTrace();
        }
      } else { //报错提示
        parent.parent.parent.notifyFailure();
        Toast.makeText(parent.parent.parent.activity, message + "", Toast.LENGTH_SHORT).show();
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }
}
