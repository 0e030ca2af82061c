/*
 * Handles the game server's reply to the notification sent after a store purchase has passed its
 * checks. The reply is parsed as JSON. On acceptance the sale is reported with a key built from
 * the manager's role, server and user ids plus the amount, a success toast is shown, and the
 * purchase is consumed through the manager's client and consume listener. Otherwise the reply's
 * Code is shown in a toast.
 */
package com.zalbezo.gp.iap;

import android.widget.Toast;

import com.zalbezo.gp.utils.HttpCallback;
import com.zalbezo.gp.utils.LogUtil;
import com.zalbezo.gp.utils.MResource;
import com.zalbezo.gp.utils.PaySdkReporter;
import com.onestore.iap.api.PurchaseData;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

class PaymentNotifyHandler implements HttpCallback {
    final OneStorePayManager manager;
    final PurchaseData purchaseData;
    PaymentNotifyHandler(OneStorePayManager manager, PurchaseData purchaseData) {
        this.manager = manager;
        this.purchaseData = purchaseData;
    }

    @Override
    public void onResponse(String response, int tag) {
      LogUtil.d("OnestoreNotify response"+response);
      // Malformed JSON is only printed: no toast is shown and the purchase is left unconsumed.
      try {
        JSONObject jsonObject = new JSONObject(response);
        String status = jsonObject.optString("Status");
        String code = jsonObject.optString("Code");
        // Status "1" means the server accepted the purchase notification
        if (status.equals("1")) {
          PaySdkReporter.getInstance()
              .report(manager.context, manager.roleId + "_" + manager.serverId + "_" + manager.sdkUid,
                  manager.amount,"onePay");
          Toast.makeText(manager.context, MResource.getIdByName(manager.context, "string", "successful_recharge"), Toast.LENGTH_SHORT).show();
          // Credited, so the purchase is consumed and the product can be bought again.
          manager.purchaseClient.consumeAsync(5, purchaseData, manager.consumeListener);
        }else {
          Toast.makeText(manager.context,code+"",Toast.LENGTH_LONG).show();
        }
      }catch (JSONException e){
        e.printStackTrace();
      }
    }

    @Override
    public void onError(Call call, Exception e, int tag) {
      // Any transport failure shows the same fixed toast, whatever the exception, and leaves the
      // purchase unconsumed.
      Toast.makeText(manager.context,"404",Toast.LENGTH_LONG).show();
    }
}
