/*
 * Delivers an inventory query outcome to the outer runnable's listener on the handler's thread.
 * The inventory is null when the query threw, and the result then carries the error.
 */
package com.zalbezo.gp.utils;

//加载我的商品信息回调
class InventoryCallbackRunnable implements Runnable {
       InventoryCallbackRunnable(QueryInventoryRunnable outer, ConsumeResult result, Inventory inventory) {
          this.outer = outer;
          this.result = result;
          this.inventory = inventory;
       }

       @Override
       public void run() {
       outer.listener.onQueryInventoryFinished(this.result, this.inventory);
       }
      final QueryInventoryRunnable outer;
      final ConsumeResult result;
      final Inventory inventory;
   }
