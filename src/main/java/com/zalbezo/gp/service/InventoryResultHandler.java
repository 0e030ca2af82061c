/*
 * Receives the inventory from BillingHelper. If Google reports owned purchases, it stores them on
 * PayManager and starts PurchaseSyncThread to reconcile them. If there are none, it starts
 * PayManager's sync thread to check the local database. A failed query is only logged.
 */
package com.zalbezo.gp.service;

import com.zalbezo.gp.utils.BillingHelper;
import com.zalbezo.gp.utils.ConsumeResult;
import com.zalbezo.gp.utils.Inventory;
import com.zalbezo.gp.utils.LogUtil;

import java.util.ArrayList;

class InventoryResultHandler implements BillingHelper.SetupFinishedListener {
    final PayManager service;

    InventoryResultHandler(PayManager service) {
        this.service = service;
    }

    @Override
    public void onQueryInventoryFinished(ConsumeResult result, Inventory inventory) {
        if (service.billingHelper == null)
            return;
        if (result.isFailure()) {
            LogUtil.v("启动游戏查询失败 " + result.getMessage());
        } else {
            // ownedPurchases is replaced, not appended to, on each call. After the loop,
            // pendingGorid holds the order id of the last owned purchase.
            int unComsumeSize = inventory.getOwnedSkus().size();
            LogUtil.d("启动游戏查询未消耗商品数量：" + unComsumeSize);
            if (unComsumeSize > 0) {
                service.ownedPurchases = new ArrayList<>();
                for (int i = 0; i < unComsumeSize; i++) {
                    LogUtil.d("未消耗商品sku：" + inventory.getOwnedSkus().get(i));
                    service.ownedPurchases.add(inventory.getPurchase(inventory.getOwnedSkus().get(i)));
                    service.pendingGorid = service.ownedPurchases.get(i).getOrderId();
                }
                // ownedPurchases must be complete before this thread starts, because
                // PurchaseSyncThread iterates it.
                service.workerThread = new PurchaseSyncThread(this, inventory);
                service.workerThread.start();
                LogUtil.i("thread id: " + service.workerThread.getId());

            } else {
                LogUtil.i("谷歌没有未消耗商品,查询数据库");
                service.startSyncThread();
            }
        }
    }
}
