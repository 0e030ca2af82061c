/*
 * Delivers a batch consume outcome on the handler's thread. It hands the outer runnable's whole
 * purchase list and the results list, index-aligned with it, to the multi-consume listener.
 */
package com.zalbezo.gp.utils;

import java.util.List;

class ConsumeFinishedRunnable implements Runnable {
       ConsumeFinishedRunnable(ConsumeRunnable outer, List<ConsumeResult> results) {
          this.outer = outer;
          this.results = results;
       }

       @Override
       public void run() {
           this.outer.multiConsumeListener.onConsumeMultiFinished(this.outer.purchases, this.results);
       }


       final ConsumeRunnable outer;
       final List<ConsumeResult> results;
   }
