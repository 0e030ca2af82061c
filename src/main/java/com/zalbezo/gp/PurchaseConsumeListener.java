package com.zalbezo.gp;

import com.zalbezo.gp.google.BillingClient;
import com.zalbezo.gp.google.BillingResult;
import com.zalbezo.gp.google.Purchase;
import com.zalbezo.gp.utils.LogUtil;

// Listener for a finished consumption (from the server after a successful purchase)
class PurchaseConsumeListener implements BillingClient.PurchaseConsumeCallback {
    final GooglePayManager parent;

    PurchaseConsumeListener(GooglePayManager parent) {
        this.parent = parent;
    }

    @Override
    public void onConsumeFinished(Purchase purchase, BillingResult result) {
        LogUtil.d("Consumption finished. Purchase: " + purchase + ", result: " + result);

        // If we've been disposed of in the meantime, quit.
        if (parent.billingHelper == null) return;

        if (result.isSuccess()) {
            // successfully consumed, so we notify the listeners
            LogUtil.d("Consumption successful. Provisioning.");
            parent.notifySuccess();
        } else {
            parent.notifyFailure();
            LogUtil.d("Consumption faile ");
        }
    }
}
