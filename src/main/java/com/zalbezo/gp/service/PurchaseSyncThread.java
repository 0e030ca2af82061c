/*
 * Background thread started by InventoryResultHandler. For each owned Google purchase it calls
 * PayManager.loadPendingOrders with the index and order id. If none are found it sends
 * MSG_CONSUME_PURCHASES to the handler; otherwise it logs each pending order and sends
 * MSG_SYNC_ORDERS with the inventory attached.
 */
package com.zalbezo.gp.service;

import android.os.Message;

import com.zalbezo.gp.model.PurchaseRecord;
import com.zalbezo.gp.utils.Inventory;
import com.zalbezo.gp.utils.LogUtil;

class PurchaseSyncThread extends Thread {

    final Inventory inventory;

    PurchaseSyncThread(InventoryResultHandler inventoryResultHandler, Inventory inventory) {
        outer = inventoryResultHandler;
        this.inventory = inventory;
    }

    /**
     * Every shared list and the handler are reached through this handler's PayManager.
     */
    final InventoryResultHandler outer;

    @Override
    public void run() {
        super.run();
        for (int i = 0; i < outer.service.ownedPurchases.size(); i++) {
            outer.service.loadPendingOrders(inventory, i, outer.service.ownedPurchases.get(i).getOrderId());
        }
        if (outer.service.pendingOrders == null || outer.service.pendingOrders.size() == 0) {
            outer.service.handler.sendEmptyMessage(outer.service.MSG_CONSUME_PURCHASES);
        } else {

            for (int i = 0; i < outer.service.pendingOrders.size(); i++) {
                PurchaseRecord info = outer.service.pendingOrders.get(i);
                // Amount and order id are decrypted only for this log line; product is logged as
                // stored.
                LogUtil.i("amount: " + outer.service.decryptString(info.getAmount()) + "   getCoOrderId: " + outer.service.decryptString(info
                        .getCoOrderId()) + "  getProduct: " + info.getProduct());
            }

            Message msg = outer.service.handler.obtainMessage();
            msg.obj = inventory;
            msg.what = outer.service.MSG_SYNC_ORDERS;
            outer.service.handler.sendMessage(msg);
        }
    }
}
