package com.zalbezo.gp;

import com.zalbezo.gp.google.BillingClient;
import com.zalbezo.gp.google.BillingResult;
import com.zalbezo.gp.google.Inventory;
import com.zalbezo.gp.google.Purchase;
import com.zalbezo.gp.utils.LogUtil;

import java.util.ArrayList;

// 库存查询完成：有未消耗的购买则提交订单，否则查询商品详情
class InventoryQueryListener implements BillingClient.InventoryQueryCallback {
    final GooglePayManager parent;

    InventoryQueryListener(GooglePayManager parent) {
        this.parent = parent;
    }

    @Override
    public void onQueryFinished(BillingResult result, Inventory inventory) {
        LogUtil.d("Query inventory finished.");

        // Have we been disposed of in the meantime? If so, quit.
        if (parent.billingHelper == null) return;

        // Is it a failure?
        if (result.isFailure()) {
            parent.showToast("Failed to query inventory: " + result);
            // tell developer immediately about payment failure.
            parent.notifyFailure();
            return;
        }
        // Is there a purchase of this sku that has not been consumed yet?
        Purchase ownedPurchase = inventory.getPurchase(parent.sku);
        if (ownedPurchase != null && parent.isPurchaseValid(ownedPurchase)) {
            LogUtil.d(" inventory query go to callback pay");
            parent.handlePurchaseResult(ownedPurchase);

        } else {
            // 从google服务器中查询商品
            ArrayList<String> skuList = new ArrayList<String>();
            skuList.add(parent.sku);
            parent.querySkuDetails(skuList, new PriceQueryListener(this));
            LogUtil.d("Initial inventory query finished; enabling main UI.");
        }
    }
}
