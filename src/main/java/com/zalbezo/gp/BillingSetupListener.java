package com.zalbezo.gp;

import com.zalbezo.gp.google.BillingClient;
import com.zalbezo.gp.google.BillingResult;
import com.zalbezo.gp.utils.LogUtil;

/**
 * Runs when billing setup ends and starts the first inventory query.
 */
class BillingSetupListener implements BillingClient.BillingSetupCallback {
  private final GooglePayManager parent;

  BillingSetupListener(GooglePayManager parent) {
    this.parent = parent;
  }

  @Override
  public void onSetupFinished(BillingResult result) {
    LogUtil.d("Setup finished");
    // On failure only a toast is shown, and no inventory query follows.
    if (!result.isSuccess()) {
      // Oh noes, there was a problem.
      parent.showToast("Problem setting up in-app com.android.vending.billing: " + result);
      return;
    }

    // Have we been disposed of in the meantime? If so, quit.
    if (parent.billingHelper == null)
      return;

    // IAB is fully set up. Now, let's get an inventory of stuff we
    // own.
    LogUtil.d("Setup successful. Querying inventory.");
    // Set before the query so other code sees billing as busy. If another operation is already
    // running, only a toast follows.
    parent.asyncBusy = true;

    try {
      parent.billingHelper.queryInventory(
              parent.inventoryListener);
    } catch (BillingClient.AsyncOperationInProgressException e) {
      parent
          .showToast("Error querying inventory. Another async operation in progress.");
    }
  }
}
