/*
 * Queries the helper's inventory, optionally with SKU details and extra SKUs, then clears the
 * async flag and posts the outcome to the listener through the handler. The inventory stays null
 * when the query fails.
 */
package com.zalbezo.gp.utils;

import android.os.Handler;

import java.util.List;

//加载我的商品线程
class QueryInventoryRunnable implements Runnable {
   QueryInventoryRunnable(BillingHelper helper, boolean querySkuDetails, List<String> moreSkus, BillingHelper.SetupFinishedListener listener, Handler handler) {
      this.helper = helper;
      this.querySkuDetails = querySkuDetails;
      this.moreSkus = moreSkus;
      this.listener = listener;
      this.handler = handler;
   }
   @Override
   public void run() {
      // The result starts as success with code 0 and is replaced only when an IabException is
      // caught. Other exception types are not caught here.
      ConsumeResult result = new ConsumeResult(0, "Inventory refresh successful.");
      Inventory inventory = null;

      try {
         inventory = this.helper.queryInventory(this.querySkuDetails, this.moreSkus);
      } catch (IabException e) {
         result = e.getResult();
      }

      // The async flag is cleared before posting, whether the query succeeded or not. The post is
      // skipped when the helper is disposed or no listener was given.
      helper.flagEndAsync();
      if(!helper.disposed && listener != null) {
         handler.post(new InventoryCallbackRunnable(this, result, inventory));
      }

   }

   final BillingHelper helper;
   final boolean querySkuDetails;
   final List<String> moreSkus;
   final BillingHelper.SetupFinishedListener listener;
   final Handler handler;
}
