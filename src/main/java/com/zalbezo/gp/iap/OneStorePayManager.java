/*
 * Wraps the ONE store PurchaseClient for in-app payments: the constructor connects with the public
 * key from PayHelper, and each listener field holds this manager so async results come back to it.
 * pay stores the order details and ends by querying existing in-app purchases. launchPurchaseFlow
 * encodes serverId, roleId, amount and coOrderId as the developer payload, and handlePurchase
 * decodes it and posts the order to the backend's sdk/order/onestore path. The host Activity must
 * forward request codes 1001 and 2001 to onActivityResult, and the login, update and purchase
 * flows need the Context to be an Activity.
 */
package com.zalbezo.gp.iap;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.zalbezo.gp.config.GameConfig;
import com.zalbezo.gp.utils.Codec;
import com.zalbezo.gp.utils.CodecException;
import com.zalbezo.gp.utils.HttpUtil;
import com.zalbezo.gp.utils.LogUtil;
import com.zalbezo.gp.utils.MResource;
import com.zalbezo.gp.utils.PaySdkReporter;
import com.zalbezo.gp.utils.SpUtil;
import com.onestore.iap.api.IapEnum;
import com.onestore.iap.api.PurchaseClient;
import com.onestore.iap.api.PurchaseData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint({"NewApi", "ShowToast", "HandlerLeak", "SimpleDateFormat"})
@TargetApi(9)
public class OneStorePayManager {

    PurchaseClient purchaseClient;
    Context context;
    private String currency;

    /**
     * 服务器编号
     */
    String serverId;
    /**
     * 服务器角色id
     */
    String roleId;
    /**
     * sdk的uid
     */
    String sdkUid;
    /**
     * 商品名
     */
    private String product;
    /**
     * 游戏id
     */
    private String gameId;
    /**
     * 充值金额
     */
    String amount;
    /**
     * cp订单号
     */
    String coOrderId;
    /**
     * 额外参数
     */
    private String ctext;
    private String sku;

    // Holds the last non-null sku. A null sku in pay leaves the previous value here, so the check
    // in pay tests that value while the sku field itself becomes null.
    private String[] skuHolder = new String[1];
    public int state = 0;

    // Each listener receives this manager so its callback can reach the manager's package-level
    // fields and methods.
    PurchaseClient.ServiceConnectionListener connectListener = new ServiceConnectionHandler(this);

    PurchaseClient.QueryPurchaseListener queryPurchaseListener = new QueryPurchasesHandler(this);

    PurchaseClient.BillingSupportedListener billingListener = new BillingSupportedHandler(this);

    PurchaseClient.LoginFlowListener loginListener = new LoginFlowHandler(this);

    PurchaseClient.QueryProductsListener queryProductsListener = new QueryProductsHandler(this);

    PurchaseClient.PurchaseFlowListener purchaseListener = new PurchaseFlowHandler(this);

    PurchaseClient.ConsumeListener consumeListener = new ConsumeHandler(this);

    public OneStorePayManager(Context context) {
        this.context = context;
        connectClient(context);
    }

    // The client is created before connect is called, and the connection outcome is reported to
    // connectListener.
    private void connectClient(Context context) {

        String base64EncodePublicKey = PayHelper.getPublicKey(context);

        this.purchaseClient = new PurchaseClient(context, base64EncodePublicKey);

        purchaseClient.connect(connectListener);

    }

    // Returns quietly when the client is missing; otherwise the answer arrives asynchronously at
    // billingListener.
    final void checkBillingSupported() {
        LogUtil.d("checkBillingSupportedAndLoadPurchases()");


        if (purchaseClient == null) {
            LogUtil.d("PurchaseClient is not initialized");
            return;
        }

        purchaseClient.isBillingSupportedAsync(5, billingListener);
    }

    // Queries only the in-app product type; the list arrives at queryPurchaseListener.
    void loadPurchases() {
        Log.i("OneStorePayV5", "loadPurchase() :: productType - ");

        if (purchaseClient == null) {
            Log.d("OneStorePayV5", "PurchaseClient is not initialized");
            return;
        }

        purchaseClient.queryPurchasesAsync(5, IapEnum.ProductType.IN_APP.getType(), queryPurchaseListener);
    }

    // Only purchases whose data and signature pass PayHelper.verifyPurchase are decoded. If
    // decoding fails, the payload stays empty, and "".split gives one element, so that purchase is
    // skipped. A payload with at least one "$" goes on to handlePurchase, which itself needs four
    // parts.
    void handlePurchaseList(List<PurchaseData> purchaseDataList) {
        Log.i("OneStorePayV5", "onLoadPurchaseInApp() :: purchaseDataList - " + purchaseDataList.toString());

        for (PurchaseData purchaseData : purchaseDataList) {
            boolean result = PayHelper.verifyPurchase(context, purchaseData.getPurchaseData(), purchaseData.getSignature());

            LogUtil.d("onLoadPurchaseInApp result" + result);

            if (result) {
                String dpl = "";
                try {
                    dpl = new String(Codec.decode(purchaseData.getDeveloperPayload().getBytes()));
                } catch (CodecException e) {
                    e.printStackTrace();
                }
                LogUtil.d("补单:" + dpl);
                String[] splits = dpl.split("\\$");
                if (splits.length > 1) {
                    LogUtil.d("onLoadPurchaseInApp getDeveloperPayload " + purchaseData.getDeveloperPayload());
                    handlePurchase(purchaseData);
                }
            }
        }
    }

    // Uses request code 1001, which onActivityResult matches in order to hand the login result
    // back to the client.
    final void launchLoginFlow() {
        LogUtil.d("loadLoginFlow()");


        if (purchaseClient == null) {
            LogUtil.d("PurchaseClient is not initialized");
            return;
        }
        purchaseClient.launchLoginFlowAsync(5, (Activity) context, 1001, loginListener);
    }

    final void launchUpdateFlow() {
        PurchaseClient.launchUpdateOrInstallFlow((Activity) context);
    }

    // Joins the four order fields with "$" before encoding; for example, serverId "12", roleId
    // "345", amount "9900" and coOrderId "A1" give "12$345$9900$A1". handlePurchase reads the
    // parts in that order.
    public String buildDevPayload() {
        return Codec.encode((serverId + "$" + roleId + "$" + amount + "$" + coOrderId).getBytes());
    }

    // Reads sku and the order fields set by pay, and needs purchaseClient to exist. Request code
    // 2001 ties the result to onActivityResult. Quantity and order reference are sent empty, and
    // promotions are not applied.
    public void launchPurchaseFlow() {

        String orderReferenceId = "";
        String productId = sku;
        String productType = IapEnum.ProductType.IN_APP.getType();

        String quantity = "";
        // Request code for receiving the result of launchPurchaseFlowAsync
        int requestCode = 2001;
        String developerPayload = buildDevPayload();
        boolean promotionApplicable = false;

        purchaseClient.launchPurchaseFlowAsync(5, (Activity) context, requestCode
                , productId, quantity, productType, developerPayload, orderReferenceId, promotionApplicable
                , purchaseListener);
    }

    boolean validatePayload(String developerPayload) {
        // Implement your verification logic...

        return true;
    }

    // Stores every argument for later payload building and reporting, and reads gameId and
    // currency from GameConfig. A missing role, user, server, order or amount only shows a toast
    // and the call carries on; an empty stored sku or a missing client stops the call. It ends
    // with loadPurchases, whose result arrives at the query listener, not with a purchase launch.
    public void pay(Activity activity, String serverId, String roleid, String sdkuid, String product, String amount, String coOrderId, String sku, String Ctext) {
        this.sku = sku;
        LogUtil.i("sku: " + sku);
        if (sku != null) {
            skuHolder[0] = sku;
        }
        this.gameId = GameConfig.getInstance(context).gameId;
        this.currency = GameConfig.getInstance(context).currency;
        this.product = product;
        this.roleId = roleid;
        this.sdkUid = sdkuid;
        this.amount = amount;
        this.coOrderId = coOrderId;
        this.serverId = serverId;
        this.ctext = Ctext;
        LogUtil.d("Gameid: " + gameId + "roleId:" + roleId +
                " sdkUid:" + sdkUid + " serverId:" + serverId + " coOrderId:" + coOrderId + " amount:" +
                amount + " product:" + product + "coin" + currency + "Ctext" + Ctext);

        if (TextUtils.isEmpty(roleId) || TextUtils.isEmpty(sdkUid) ||
                TextUtils.isEmpty(serverId) || TextUtils.isEmpty(coOrderId) ||
                TextUtils.isEmpty(amount)) {
            Toast.makeText(context, "请检查参数类型是否正确", Toast.LENGTH_SHORT).show();

        }
        if (skuHolder[0] == null || "".equals(skuHolder[0])) {
            Toast.makeText(context, MResource.getIdByName(context, "string", "params_is_error"), Toast.LENGTH_SHORT).show();
            return;
        }


        if (purchaseClient == null) {
            LogUtil.d("PurchaseClient is not initialized");
            return;
        }

        loadPurchases();
    }

    // The payload gives sid, roleid, amount and cpOrderId as parts 0 to 3, so "12$345$9900$A1"
    // sends sid 12 and amount 9900; fewer than four parts sends nothing. Currency, product, user
    // id, game id and ctext come from the latest pay call instead, and isDev is the stored
    // "onestorepayflag", which defaults to "2".
    void handlePurchase(PurchaseData purchaseData) {
        String onestorepayflag = (String) SpUtil.get(context, "onestorepayflag", "2");
        String dpl = "";
        try {
            dpl = new String(Codec.decode(purchaseData.getDeveloperPayload()));
        } catch (CodecException e) {
            e.printStackTrace();
        }
        LogUtil.d("dpl" + dpl);
        String[] payinfo = dpl.split("\\$");
        if (payinfo.length > 3) {
            String ad_id = "" + SpUtil.get(context, "android_device_id", "");
            Map<String, String> dataMap = new HashMap<>();
            dataMap.put("currency", currency);
            dataMap.put("Product", product);
            dataMap.put("amount", payinfo[2]);
            dataMap.put("cpOrderId", payinfo[3]);
            dataMap.put("userid", sdkUid);
            dataMap.put("roleid", payinfo[1]);
            dataMap.put("sid", payinfo[0]);
            dataMap.put("gameid", gameId);
            dataMap.put("Ctext", ctext);
            dataMap.put("hdid", ad_id);
            dataMap.put("isDev", onestorepayflag);
            dataMap.put("sku", purchaseData.getProductId());
            dataMap.put("purchaseId", purchaseData.getPurchaseId());
            dataMap.put("oneOderId", purchaseData.getOrderId());
            dataMap.put("packagename", purchaseData.getPackageName());
            LogUtil.d("payCallback: " + dataMap.toString());
            // The purchase report uses the manager's own roleId, serverId, sdkUid and amount, not
            // the decoded payload values; the backend response goes to PaymentNotifyHandler
            // together with the purchase.
            PaySdkReporter.getInstance().reportPurchase(context, roleId + "_" + serverId + "_" + sdkUid, amount, "onestore");
            HttpUtil.request(GameConfig.getInstance(context).getBaseUrl() + "sdk/order/onestore", dataMap, new PaymentNotifyHandler(this, purchaseData));
        }

    }

    // Request codes 1001 and 2001 match launchLoginFlow and launchPurchaseFlow, and other codes
    // are ignored. On RESULT_OK the intent goes back to the client; if handleLoginData or
    // handlePurchaseData returns false, that is only logged.
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("OneStorePayV5", "onActivityResult resultCode " + resultCode);
        switch (requestCode) {

            case 1001: {
                // Result from launchLoginFlowAsync
                if (resultCode == Activity.RESULT_OK) {
                    // Handle the result of login


                    if (!purchaseClient.handleLoginData(data)) {
                        Log.e("OneStorePayV5", "onActivityResult handleLoginData false ");
                    }

                } else {
                    // Handle anything other than the RESULT_OK response
                    Log.e("OneStorePayV5", "onActivityResult user canceled");
                }
                break;
            }
            case 2001: {
                // Result from launchPurchaseFlowAsync
                if (resultCode == Activity.RESULT_OK) {


                    // Handle the result of purchase
                    if (!purchaseClient.handlePurchaseData(data)) {
                        Log.e("OneStorePayV5", "onActivityResult handlePurchaseData false ");
                    }
                } else {
                    // Handle anything other than the RESULT_OK response
                    Log.e("OneStorePayV5", "onActivityResult user canceled");
                }
                break;
            }
        }
    }
}
