/*
 * Purchase-flow callback that screens a finished purchase before submission: a failed result
 * notifies failure, a purchase with no payload shows an error toast, and anything else goes to the
 * manager for server submission.
 */
package com.zalbezo.gp;

import com.zalbezo.gp.google.BillingClient;
import com.zalbezo.gp.google.BillingResult;
import com.zalbezo.gp.google.Purchase;
import com.zalbezo.gp.utils.LogUtil;

// Callback for when a purchase is finished
class PurchaseFinishListener implements BillingClient.PurchaseFinishCallback {
    final GooglePayManager parent;

    PurchaseFinishListener(GooglePayManager parent) {
        this.parent = parent;
    }

    @Override
    public void onPurchaseFinished(BillingResult result, Purchase purchase) {
        LogUtil.d("Purchase finished: " + result + ", purchase: " + purchase);
        // If we've been disposed of in the meantime, quit.
        if (parent.billingHelper == null) return;

        if (result.isFailure()) {
            parent.notifyFailure();
            return;
        }
        if (!parent.isPurchaseValid(purchase)) {
            // This path returns without notifying failure, so neither the pay listener nor the
            // dialog listener gets a callback.
            parent.showToast("Error purchasing. Authenticity verification failed.");
            return;
        }
        LogUtil.d("Purchase successful.");
        parent.handlePurchaseResult(purchase);
    }


}
