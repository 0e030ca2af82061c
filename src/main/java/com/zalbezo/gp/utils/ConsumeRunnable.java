/*
 * Consumes each purchase through BillingHelper in turn and collects one ConsumeResult per
 * purchase. It then clears the helper's async flag and posts the results to the handler, once for
 * each listener that is set, unless the helper has been disposed.
 */
package com.zalbezo.gp.utils;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

class ConsumeRunnable implements Runnable {
   ConsumeRunnable(BillingHelper helper, List<Purchase> purchases, BillingHelper.ConsumeFinishedListener consumeListener, Handler handler, BillingHelper.MultiConsumeListener multiConsumeListener) {
      this.helper = helper;
      this.purchases = purchases;
      this.consumeListener = consumeListener;
      this.handler = handler;
      this.multiConsumeListener = multiConsumeListener;
   }

   @Override
   public void run() {
      List<ConsumeResult> results = new ArrayList<>();

      // A failed consume does not stop the loop, because the exception's result goes into the list
      // in that purchase's place. For example, three purchases with the second failing give
      // success, error, success.
      for (Purchase purchase : this.purchases) {
         try {
            helper.consume(purchase);
            // Response code 0 marks a successful consume.
            results.add(new ConsumeResult(0, "Successful consume of sku " + purchase.getSku()));
         } catch (IabException e) {
            results.add(e.getResult());
         }
      }

       // Runs after every purchase has been tried and before any callback is posted, whether or
       // not a consume failed.
       helper.flagEndAsync();
      // If both listeners are set, each gets its own posted runnable sharing the same results
      // list. A disposed helper gets neither.
      if(!helper.disposed && consumeListener != null) {
         handler.post(new ConsumeResultRunnable(this, results));
      }

      if(!helper.disposed && multiConsumeListener != null) {
         handler.post(new ConsumeFinishedRunnable(this, results));
      }

   }

   final BillingHelper helper;
   final List<Purchase> purchases;
   final BillingHelper.ConsumeFinishedListener consumeListener;
   final Handler handler;
   final BillingHelper.MultiConsumeListener multiConsumeListener;
}
