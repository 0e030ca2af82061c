/*
 * Delivers a single consume outcome on the handler's thread. It passes only the first purchase and
 * the first result to the consume listener, so any later entries reach callers only through the
 * multi listener.
 */
package com.zalbezo.gp.utils;

import java.util.List;

class ConsumeResultRunnable implements Runnable {
       ConsumeResultRunnable(ConsumeRunnable outer, List<ConsumeResult> results) {
          this.outer = outer;
          this.results = results;
       }

       @Override
       public void run() {
           this.outer.consumeListener.onConsumeFinished(this.outer.purchases.get(0), this.results.get(0));
       }


       final ConsumeRunnable outer;
       final List<ConsumeResult> results;
   }
