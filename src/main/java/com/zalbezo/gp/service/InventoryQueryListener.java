/*
 * Handles the result of a BillingHelper step. On failure it starts PayManager's store-missing
 * thread; on success it starts an async inventory query whose result goes to setupListener.
 */
package com.zalbezo.gp.service;

import com.zalbezo.gp.utils.BillingHelper;
import com.zalbezo.gp.utils.ConsumeResult;
import com.zalbezo.gp.utils.LogUtil;

class InventoryQueryListener implements BillingHelper.InventoryQueryFinishedListener {
    final PayManager.PayHandler holder;

    InventoryQueryListener(PayManager.PayHandler holder) {
        this.holder = holder;
    }

    @Override
    public void onInventoryQueried(ConsumeResult result) {
        if (!result.isSuccess()) {
            holder.service.startStoreMissingThread();
        } else {
            // Returns without querying when PayManager has no billingHelper.
            if (holder.service.billingHelper == null)
                return;
            try {
                LogUtil.v("开始查询商品");
                holder.service.billingHelper.queryInventoryAsync(holder.service.setupListener);
            } catch (IllegalStateException e) {
                LogUtil.d("Error querying inventory. Another async operation in progress.");
            }
        }
    }
}
