/*
 * Wraps BillingHelper so that each method hands the helper one of its own listeners. Those
 * listeners turn the helper's ConsumeResult, Inventory and Purchase into this package's
 * BillingResult, Inventory and Purchase before calling the caller's callback. Wherever the helper
 * throws IllegalStateException for a busy operation, the method rethrows it as the checked
 * AsyncOperationInProgressException with the same message. Callers are therefore made to handle
 * that case at compile time.
 */
package com.zalbezo.gp.google;

import android.app.Activity;
import android.content.Context;

import com.zalbezo.gp.utils.BillingHelper;
import com.zalbezo.gp.utils.ConsumeResult;
import com.zalbezo.gp.utils.IabException;

/**
 * The in-app billing helper with the callbacks GooglePayManager uses. Async calls made while
 * another one runs throw AsyncOperationInProgressException.
 */
public class BillingClient extends BillingHelper {

    public interface BillingSetupCallback {
        void onSetupFinished(BillingResult result);
    }

    public interface InventoryQueryCallback {
        void onQueryFinished(BillingResult result, Inventory inventory);
    }

    public interface PurchaseConsumeCallback {
        void onConsumeFinished(Purchase purchase, BillingResult result);
    }

    public interface PurchaseFinishCallback {
        void onPurchaseFinished(BillingResult result, Purchase purchase);
    }

    /**
     * The exception is checked so callers of the async methods must catch it. It carries only the
     * helper's message.
     */
    public static class AsyncOperationInProgressException extends Exception {
        AsyncOperationInProgressException(String message) {
            super(message);
        }
    }

    public BillingClient(Context ctx, String base64PublicKey) {
        super(ctx, base64PublicKey);
    }

    public void startSetup(final BillingSetupCallback callback) {
        startSetup(new InventoryQueryFinishedListener() {
            @Override
            public void onInventoryQueried(ConsumeResult result) {
                // The setup result reaches the caller as a BillingResult, with no inventory
                // attached.
                callback.onSetupFinished(new BillingResult(result));
            }
        });
    }

    /** Queries owned purchases on the calling thread, then calls back. */
    public void queryInventory(InventoryQueryCallback callback) throws AsyncOperationInProgressException {
        try {
            // Marks an operation as running under the label "refresh inventory". If another is
            // already running, the helper's IllegalStateException becomes
            // AsyncOperationInProgressException before any query is made.
            flagStartAsync("refresh inventory");
        } catch (IllegalStateException e) {
            throw new AsyncOperationInProgressException(e.getMessage());
        }
        // The result starts as success with response 0 and is replaced by the exception's result
        // if the query fails. In that case inventory stays null.
        ConsumeResult result = new ConsumeResult(0, "Inventory refresh successful.");
        Inventory inventory = null;
        try {
            // This calls the inherited two-argument queryInventory, not this method, and it blocks
            // the calling thread until the helper answers.
            inventory = new Inventory(queryInventory(false, null));
        } catch (IabException e) {
            result = e.getResult();
        } finally {
            // Done in finally so the running flag is cleared after success and after IabException
            // alike. Otherwise the next flagStartAsync would be refused.
            flagEndAsync();
        }
        // The callback runs after the flag is cleared, so it may start another billing operation
        // itself.
        callback.onQueryFinished(new BillingResult(result), inventory);
    }

    public void queryInventoryAsync(final InventoryQueryCallback callback) throws AsyncOperationInProgressException {
        try {
            queryInventoryAsync(new SetupFinishedListener() {
                @Override
                public void onQueryInventoryFinished(ConsumeResult result, com.zalbezo.gp.utils.Inventory inventory) {
                    // A null inventory from a failed query is passed on as null rather than
                    // wrapped.
                    callback.onQueryFinished(new BillingResult(result), inventory == null ? null : new Inventory(inventory));
                }
            });
        } catch (IllegalStateException e) {
            throw new AsyncOperationInProgressException(e.getMessage());
        }
    }

    public void consumeAsync(final Purchase purchase, final PurchaseConsumeCallback callback) throws AsyncOperationInProgressException {
        try {
            consumeAsync(purchase, new ConsumeFinishedListener() {
                @Override
                public void onConsumeFinished(com.zalbezo.gp.utils.Purchase consumed, ConsumeResult result) {
                    // The callback receives the caller's own Purchase object, not the helper's
                    // consumed copy.
                    callback.onConsumeFinished(purchase, new BillingResult(result));
                }
            });
        } catch (IllegalStateException e) {
            throw new AsyncOperationInProgressException(e.getMessage());
        }
    }

    public void startPurchase(Activity act, String sku, int requestCode, final PurchaseFinishCallback callback, String payload) throws AsyncOperationInProgressException {
        try {
            launchPurchaseFlow(act, sku, requestCode, new PurchaseFinishedListener() {
                @Override
                public void onPurchaseFinished(ConsumeResult result, com.zalbezo.gp.utils.Purchase purchase) {
                    // A null purchase, as after a failed or cancelled flow, stays null. Otherwise
                    // it is wrapped so the callback can read getPayload and getReceiptToken.
                    callback.onPurchaseFinished(new BillingResult(result), purchase == null ? null : new Purchase(purchase));
                }
            }, payload);
        } catch (IllegalStateException e) {
            throw new AsyncOperationInProgressException(e.getMessage());
        }
    }
}
