/*
 * Manages Play in-app billing. startSetup binds Play's billing service and marks setup done only
 * when v3 "inapp" billing is supported. After that, launchPurchaseFlow with handleActivityResult,
 * queryInventory and consume can be used. The asynchronous operations share the mAsyncInProgress
 * flag, so a second one throws while another is running. The purchase flow keeps the flag set
 * until handleActivityResult clears it. Purchases from both the buy result and the owned-items
 * query pass verifyPurchase before use. dispose unbinds the service and makes every later checked
 * call throw.
 */
package com.zalbezo.gp.utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Play in-app billing (v3) helper: binds Play's billing service, queries owned purchases and SKU
 * details, starts the buy intent, checks each purchase's signature against the app's public key
 * and consumes. One async operation runs at a time; its listener runs on the main thread.
 */
public class BillingHelper {
    static final int API_VERSION = 3;
    static final String ITEM_TYPE_INAPP = "inapp";

    /**
     * Receives startSetup's outcome, either from the service connection or at once when binding
     * fails.
     */
    public interface InventoryQueryFinishedListener {
        void onInventoryQueried(ConsumeResult result);
    }

    public interface SetupFinishedListener {
        void onQueryInventoryFinished(ConsumeResult result, Inventory inventory);
    }

    public interface ConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, ConsumeResult result);
    }

    public interface MultiConsumeListener {
        void onConsumeMultiFinished(List<Purchase> purchases, List<ConsumeResult> results);
    }

    /**
     * Called once per purchase flow: by launchPurchaseFlow with a null purchase when the flow
     * cannot start, otherwise by handleActivityResult.
     */
    public interface PurchaseFinishedListener {
        void onPurchaseFinished(ConsumeResult result, Purchase purchase);
    }

    /**
     * This is set only by dispose and never cleared. checkNotDisposed makes public operations
     * throw afterwards.
     */
    boolean disposed = false;
    boolean mSetupDone = false;
    /**
     * Read and written only inside the synchronized flagStartAsync and flagEndAsync.
     */
    boolean mAsyncInProgress = false;
    String mAsyncOperation = "";
    Context mContext;
    String mSignatureBase64;
    /**
     * Null until the connection arrives, and null again after a disconnect or dispose.
     */
    IInAppBillingService mService;
    ServiceConnection mServiceConn;
    /**
     * These are remembered so handleActivityResult can tell the purchase result apart from other
     * activity results.
     */
    int mRequestCode;
    PurchaseFinishedListener mPurchaseListener;
    /**
     * A main-looper handler that the background runnables receive for posting their results.
     */
    final Handler mHandler = new Handler(Looper.getMainLooper());

    public BillingHelper(Context ctx, String base64PublicKey) {
        mContext = ctx;
        mSignatureBase64 = base64PublicKey;
    }

    /**
     * The listener gets its result asynchronously, on the main thread, once the service connects.
     * If the bind call itself fails, the listener is called synchronously instead.
     */
    public void startSetup(final InventoryQueryFinishedListener listener) {
        checkNotDisposed();
        if (mSetupDone) throw new IllegalStateException("IAB helper is already set up.");
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // A connection that arrives after dispose is ignored, and the listener is not
                // called.
                if (disposed) return;
                mService = IInAppBillingService.Stub.asInterface(service);
                int response;
                try {
                    // A binder that cannot be wrapped yields 3, the same code used below when
                    // binding fails.
                    response = mService == null ? 3 : mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
                } catch (RemoteException e) {
                    response = -1001;
                }
                // Only response 0 enables the other operations. Any other code leaves
                // checkSetupDone throwing.
                mSetupDone = response == 0;
                if (listener != null) {
                    listener.onInventoryQueried(new ConsumeResult(response, mSetupDone ? "Setup successful." : "Error checking for billing v3 support."));
                }
            }
        };
        // Setting the package makes the service intent target only the Play Store app. Android
        // requires service intents to be explicit.
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        if (!mContext.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE) && listener != null) {
            listener.onInventoryQueried(new ConsumeResult(3, "Billing service unavailable on device."));
        }
    }

    public void dispose() {
        mSetupDone = false;
        // The service is unbound only when startSetup created a connection.
        if (mServiceConn != null && mContext != null) mContext.unbindService(mServiceConn);
        disposed = true;
        mServiceConn = null;
        mService = null;
        mPurchaseListener = null;
    }

    public IInAppBillingService getService() {
        return mService;
    }

    /**
     * When the buy intent starts, the async flag stays set until handleActivityResult runs. On any
     * failure the flag is cleared here and the listener gets a null purchase.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, PurchaseFinishedListener listener, String extraData) {
        checkNotDisposed();
        checkSetupDone("launchPurchaseFlow");
        flagStartAsync("launchPurchaseFlow");
        ConsumeResult result;
        try {
            Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
            int response = getResponseCode(buyIntentBundle);
            if (response == 0) {
                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                mRequestCode = requestCode;
                mPurchaseListener = listener;
                // The activity's result for this request code must be forwarded to
                // handleActivityResult, or the async flag and listener stay held.
                act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                return;
            }
            result = new ConsumeResult(response, "Unable to buy item");
        } catch (IntentSender.SendIntentException e) {
            result = new ConsumeResult(-1004, "Failed to send intent.");
        } catch (RemoteException e) {
            result = new ConsumeResult(-1001, "Remote exception while starting purchase flow");
        }
        flagEndAsync();
        if (listener != null) listener.onPurchaseFinished(result, null);
    }

    /** Returns false when the result is not the purchase flow's. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // This check comes before checkNotDisposed. After dispose the listener is null, so the
        // method returns false instead of throwing.
        if (requestCode != mRequestCode || mPurchaseListener == null) return false;
        checkNotDisposed();
        flagEndAsync();
        PurchaseFinishedListener listener = mPurchaseListener;
        // The listener is cleared before it is called, so a repeated result with the same code
        // returns false.
        mPurchaseListener = null;
        ConsumeResult result;
        Purchase purchase = null;
        // Example outcomes: RESULT_OK with code 0 and a valid signature gives 0 "Success".
        // RESULT_OK with code 7 gives 7. A cancel gives -1005.
        if (data == null) {
            result = new ConsumeResult(-1002, "Null data in IAB result");
        } else if (resultCode == Activity.RESULT_OK && getResponseCode(data.getExtras()) == 0) {
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
            try {
                // The Purchase is built before the signature check so the failure message can name
                // its SKU.
                purchase = new Purchase(ITEM_TYPE_INAPP, purchaseData == null ? "" : purchaseData, signature);
                result = verifyPurchase(purchaseData, signature) ? new ConsumeResult(0, "Success")
                        : new ConsumeResult(-1003, "Signature verification failed for sku " + purchase.getSku());
            } catch (JSONException e) {
                result = new ConsumeResult(-1002, "Failed to parse purchase data.");
            }
        } else if (resultCode == Activity.RESULT_OK) {
            result = new ConsumeResult(getResponseCode(data.getExtras()), "Problem purchasing item.");
        } else if (resultCode == Activity.RESULT_CANCELED) {
            result = new ConsumeResult(-1005, "User canceled.");
        } else {
            result = new ConsumeResult(-1006, "Unknown purchase response.");
        }
        listener.onPurchaseFinished(result, purchase);
        return true;
    }

    /**
     * Makes blocking service calls on the calling thread. queryInventoryAsync runs the same work
     * on a new thread.
     */
    public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws IabException {
        checkNotDisposed();
        checkSetupDone("queryInventory");
        try {
            Inventory inv = new Inventory();
            queryPurchases(inv);
            if (querySkuDetails) querySkuDetails(inv, moreSkus);
            return inv;
        } catch (RemoteException e) {
            // Remote and JSON failures are mapped to the helper's negative codes -1001 and -1002.
            throw new IabException(-1001, "Remote exception while refreshing inventory.", e);
        } catch (JSONException e) {
            throw new IabException(-1002, "Error parsing JSON response while refreshing inventory.", e);
        }
    }

    public void queryInventoryAsync(SetupFinishedListener listener) {
        checkNotDisposed();
        checkSetupDone("queryInventory");
        flagStartAsync("refresh inventory");
        // Passing true and null asks for SKU details of the owned SKUs only.
        new Thread(new QueryInventoryRunnable(this, true, null, listener, mHandler)).start();
    }

    public void consume(Purchase purchase) throws IabException {
        checkNotDisposed();
        checkSetupDone("consume");
        String token = purchase.getToken();
        // An empty token fails with -1007 before any service call.
        if (TextUtils.isEmpty(token)) {
            throw new IabException(-1007, "PurchaseInfo is missing token for sku: " + purchase.getSku());
        }
        try {
            int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), token);
            // Any nonzero Play code is rethrown as an IabException that carries that code.
            if (response != 0) throw new IabException(response, "Error consuming sku " + purchase.getSku());
        } catch (RemoteException e) {
            throw new IabException(-1001, "Remote exception while consuming. PurchaseInfo: " + purchase, e);
        }
    }

    public void consumeAsync(Purchase purchase, ConsumeFinishedListener listener) {
        checkNotDisposed();
        checkSetupDone("consume");
        flagStartAsync("consume");
        List<Purchase> purchases = new ArrayList<>();
        purchases.add(purchase);
        // The single purchase is wrapped in a list for ConsumeRunnable, with no multi-consume
        // listener.
        new Thread(new ConsumeRunnable(this, purchases, listener, mHandler, null)).start();
    }

    /**
     * For example, calling consumeAsync while a purchase flow awaits its result throws
     * IllegalStateException naming "launchPurchaseFlow".
     */
    protected synchronized void flagStartAsync(String operation) {
        if (mAsyncInProgress) {
            throw new IllegalStateException("Can't start async operation (" + operation
                    + ") because another async operation (" + mAsyncOperation + ") is in progress.");
        }
        mAsyncOperation = operation;
        mAsyncInProgress = true;
    }

    public synchronized void flagEndAsync() {
        mAsyncOperation = "";
        mAsyncInProgress = false;
    }

    // Adds each owned purchase whose signature matches the public key; others are left out.
    void queryPurchases(Inventory inv) throws RemoteException, JSONException, IabException {
        // Owned items come in pages. The first call passes a null token, and the loop repeats
        // while Play returns a non-empty continuation token.
        String continueToken = null;
        do {
            Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, continueToken);
            int response = getResponseCode(owned);
            if (response != 0) throw new IabException(response, "Error refreshing inventory (querying owned items).");
            ArrayList<String> dataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatureList = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            // A missing data list adds nothing. The signature list is read at the same index, as a
            // parallel list.
            for (int i = 0; dataList != null && i < dataList.size(); i++) {
                if (verifyPurchase(dataList.get(i), signatureList.get(i))) {
                    inv.addPurchase(new Purchase(ITEM_TYPE_INAPP, dataList.get(i), signatureList.get(i)));
                } else {
                    LogUtil.d("Purchase signature verification FAILED, not adding: " + dataList.get(i));
                }
            }
            continueToken = owned.getString("INAPP_CONTINUATION_TOKEN");
        } while (!TextUtils.isEmpty(continueToken));
    }

    void querySkuDetails(Inventory inv, List<String> moreSkus) throws RemoteException, JSONException, IabException {
        // Starts from the owned SKUs and appends the extra ones without duplicates, so owned [a]
        // plus extra [a, b] queries [a, b].
        ArrayList<String> skuList = new ArrayList<>(inv.getOwnedSkus());
        if (moreSkus != null) {
            for (String sku : moreSkus) {
                if (!skuList.contains(sku)) skuList.add(sku);
            }
        }
        // With no SKUs, no service call is made and the inventory gets no details.
        if (skuList.isEmpty()) return;
        Bundle querySkus = new Bundle();
        querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
        Bundle skuDetails = mService.getSkuDetails(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, querySkus);
        ArrayList<String> details = skuDetails.getStringArrayList("DETAILS_LIST");
        if (details == null) {
            int response = getResponseCode(skuDetails);
            // A missing list with response 0 is reported as -1002, so the caller never sees
            // success without details.
            throw new IabException(response == 0 ? -1002 : response, "Error refreshing inventory (querying prices of items).");
        }
        for (String json : details) {
            inv.addSkuDetails(new SkuDetails(ITEM_TYPE_INAPP, json));
        }
    }

    // RSA signature (SHA1withRSA) of the purchase JSON, checked against the Base64 X.509 public key.
    boolean verifyPurchase(String signedData, String signature) {
        // An empty key, data or signature rejects the purchase. queryPurchases then skips it, and
        // handleActivityResult reports -1003.
        if (TextUtils.isEmpty(mSignatureBase64) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            LogUtil.d("Purchase verification failed: missing data.");
            return false;
        }
        try {
            // The public key is decoded and parsed again on every call.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            sig.update(signedData.getBytes(StandardCharsets.UTF_8));
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            LogUtil.d("Purchase verification failed: " + e);
            return false;
        }
    }

    // Play sends the response code as an int, or as a long; a missing one means OK.
    static int getResponseCode(Bundle b) {
        // A null bundle or a missing key gives 0. A Long such as 7L becomes 7.
        Object o = b == null ? null : b.get("RESPONSE_CODE");
        return o instanceof Number ? ((Number) o).intValue() : 0;
    }

    void checkNotDisposed() {
        if (disposed) throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
    }

    void checkSetupDone(String operation) {
        if (!mSetupDone) throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
    }
}
