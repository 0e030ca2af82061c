package com.onestore.iap.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for ONE store's IAP client (the store's billing service and its screens are not
 * rebuilt). It answers unpaid and at once: it connects, billing is supported, nothing is owned,
 * and the purchase and login screens are started for result but nothing answers them, so the
 * game only ever gets a cancel. Only a test sets {@link #owned} or {@link #needLogin}, or hands
 * a paid result (purchase JSON and signature extras) to {@link #handlePurchaseData(Intent)}.
 */
public class PurchaseClient {
    public static final String ACTION_PURCHASE = "com.onestore.iap.api.PURCHASE";
    public static final String ACTION_LOGIN = "com.onestore.iap.api.LOGIN";
    public static final String EXTRA_PURCHASE_DATA = "purchaseData";
    public static final String EXTRA_SIGNATURE = "purchaseSignature";

    /** Purchases the store holds unconsumed. */
    public static final List<PurchaseData> owned = new ArrayList<>();
    /** The billing check answers that the user must log in to the store. */
    public static boolean needLogin;

    private PurchaseFlowListener purchaseListener;
    private LoginFlowListener loginListener;

    /** The stand-in store signs nothing itself, so the key is not kept. */
    public PurchaseClient(Context context, String publicKey) {
    }

    public void connect(ServiceConnectionListener listener) {
        listener.onConnected();
    }

    public void isBillingSupportedAsync(int apiVersion, BillingSupportedListener listener) {
        if (needLogin) {
            listener.onError(IapResult.RESULT_NEED_LOGIN);
        } else {
            listener.onSuccess();
        }
    }

    public void queryPurchasesAsync(int apiVersion, String productType, QueryPurchaseListener listener) {
        listener.onSuccess(new ArrayList<>(owned), productType);
    }

    public void launchLoginFlowAsync(int apiVersion, Activity activity, int requestCode, LoginFlowListener listener) {
        loginListener = listener;
        activity.startActivityForResult(new Intent(ACTION_LOGIN), requestCode);
    }

    public void launchPurchaseFlowAsync(int apiVersion, Activity activity, int requestCode, String productId,
                                        String quantity, String productType, String developerPayload,
                                        String orderReferenceId, boolean promotionApplicable,
                                        PurchaseFlowListener listener) {
        purchaseListener = listener;
        Intent intent = new Intent(ACTION_PURCHASE)
                .putExtra("productId", productId)
                .putExtra("productType", productType)
                .putExtra("developerPayload", developerPayload);
        activity.startActivityForResult(intent, requestCode);
    }

    public boolean handleLoginData(Intent data) {
        if (loginListener == null || data == null) {
            return false;
        }
        needLogin = false;
        loginListener.onSuccess();
        return true;
    }

    public boolean handlePurchaseData(Intent data) {
        if (purchaseListener == null || data == null || data.getStringExtra(EXTRA_PURCHASE_DATA) == null) {
            return false;
        }
        PurchaseData purchase;
        try {
            purchase = new PurchaseData(data.getStringExtra(EXTRA_PURCHASE_DATA), data.getStringExtra(EXTRA_SIGNATURE));
        } catch (JSONException e) {
            return false;
        }
        owned.add(purchase);
        purchaseListener.onSuccess(purchase);
        return true;
    }

    public void consumeAsync(int apiVersion, PurchaseData purchaseData, ConsumeListener listener) {
        for (int i = owned.size() - 1; i >= 0; i--) {
            if (owned.get(i).getPurchaseId().equals(purchaseData.getPurchaseId())) {
                owned.remove(i);
            }
        }
        listener.onSuccess(purchaseData);
    }

    /** The stand-in service never needs an update, so there is nothing to install. */
    public static void launchUpdateOrInstallFlow(Activity activity) {
    }

    public interface ServiceConnectionListener {
        void onConnected();

        void onDisconnected();

        void onErrorNeedUpdateException();
    }

    /** The errors every request listener is told of. */
    public interface ErrorListener {
        void onError(IapResult result);

        void onErrorRemoteException();

        void onErrorSecurityException();

        void onErrorNeedUpdateException();
    }

    public interface BillingSupportedListener extends ErrorListener {
        void onSuccess();
    }

    public interface LoginFlowListener extends ErrorListener {
        void onSuccess();
    }

    public interface QueryPurchaseListener extends ErrorListener {
        void onSuccess(List<PurchaseData> purchaseDataList, String productType);
    }

    public interface QueryProductsListener extends ErrorListener {
        void onSuccess(List<ProductDetail> productDetails);
    }

    public interface PurchaseFlowListener extends ErrorListener {
        void onSuccess(PurchaseData purchaseData);
    }

    public interface ConsumeListener extends ErrorListener {
        void onSuccess(PurchaseData purchaseData);
    }
}
