/*
 * Turns a price lookup into order requests. For each returned JSON entry it records the currency
 * and calls ConfigManager.createOrder with the purchase fields held in parent.parent, passing a
 * PayResultListener for the reply. An empty result or a failed query reports a payment failure
 * instead.
 */
package com.zalbezo.gp;

import com.zalbezo.gp.config.ConfigManager;
import com.zalbezo.gp.listener.OnQueryPricesListener;
import com.zalbezo.gp.utils.SpUtil;
import com.zalbezo.gp.utils.LogUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

class PriceQueryListener implements OnQueryPricesListener {
  final InventoryQueryListener parent;

  PriceQueryListener(InventoryQueryListener parent) {
    this.parent = parent;
  }

  @Override
  public void querySuccess(ArrayList<String> responseList) {
    LogUtil.d("querySuccess");
    // An empty list counts as a failure, so no order is created.
    if (responseList.size() == 0) {
      parent.parent.notifyFailure();
      LogUtil.i("queryFaile responseList 为 0 ");
    } else {
      String thisResponse;
      // Each entry stores its price_currency_code in currencyCode and "currency_code", then
      // creates an order. With 3 entries, 3 orders are created and the last currency code remains.
      for (int i = 0; i < responseList.size(); i++) {
        thisResponse = responseList.get(i);
        // An entry that is not valid JSON, or that lacks price_currency_code, makes getString
        // throw. That entry is skipped after printing, and the loop goes on with the next.
        try {
          JSONObject object = new JSONObject(thisResponse);
          parent.parent.currencyCode = object.getString("price_currency_code");
          SpUtil.put(parent.parent.context,"currency_code",parent.parent.currencyCode);
          LogUtil.d("currency_code"+parent.parent.currencyCode);
          ConfigManager.getInstance().createOrder(parent.parent.context, parent.parent.gameId,
                  parent.parent.serverId, parent.parent.roleId, parent.parent.sdkUid,
                  parent.parent.product, parent.parent.amount, parent.parent.coOrderId,
                  parent.parent.sku, parent.parent.coin, parent.parent.ctext, new PayResultListener(this));
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    }
  }

  @Override
  public void queryFaile() {
    parent.parent.notifyFailure();
    LogUtil.i("queryFaile");
  }
}
