/*
 * Drives Google Play in-app purchases: startPay validates the order parameters and, while
 * asyncBusy is set, queries the inventory through BillingClient. An owned purchase with a payload
 * is split on '$', stored through OrderDao as uncredited and then posted with the order data to
 * the order server. The server reply decides whether the stored order is marked credited and
 * whether the purchase is consumed. Order details live in instance fields that each startPay
 * overwrites, and the callback objects read and write this shared state; results reach callers
 * through notifySuccess or notifyFailure, which also dismiss the pay dialog listener.
 */
package com.zalbezo.gp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.zalbezo.gp.config.GameConfig;
import com.zalbezo.gp.db.DbManager;
import com.zalbezo.gp.db.OrderDao;
import com.zalbezo.gp.google.BillingClient;
import com.zalbezo.gp.google.Purchase;
import com.zalbezo.gp.listener.GooglePayListener;
import com.zalbezo.gp.listener.OnPayDialogListener;
import com.zalbezo.gp.listener.OnQueryPricesListener;
import com.zalbezo.gp.utils.Codec;
import com.zalbezo.gp.utils.ZalbeZoUtil;
import com.zalbezo.gp.utils.HttpUtil;
import com.zalbezo.gp.utils.LogUtil;
import com.zalbezo.gp.utils.MResource;
import com.zalbezo.gp.utils.PaySdkReporter;
import com.zalbezo.gp.utils.SpUtil;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

//google 支付处理逻辑
public class GooglePayManager {
    /**
     * Process-wide instance; getInstance creates it once and dispose clears it.
     */
    private static GooglePayManager instance = null;
    /**
     * Details of the current order, overwritten on each startPay; the inventory callback reads sku
     * from here.
     */
    String sku, amount, product, roleId, serverId, sdkUid, coin, coOrderId, ctext, gameId;
    Activity activity;
    /**
     * Set to null by dispose; callbacks check it for null to detect a disposed manager.
     */
    BillingClient billingHelper;
    Context context;
    String currencyCode = "";
    /**
     * Set to 1 by the constructor and 0 by dispose.
     */
    public int status = 0;//支付队列状态
    private IInAppBillingService billingService;
    private boolean billingEnabled = true;
    /**
     * startPay queries inventory only while this is true; the constructor starts it at false.
     */
    boolean asyncBusy = false;
    private GooglePayListener payListener; //支付回调
    private int retryNum; //重试次数
    private OnPayDialogListener payDialogListener;

    // 初始化支付队列并开始连接
    public GooglePayManager(Context context) {
        this.context = context;
        // The cast requires the context to be an Activity; any other Context throws
        // ClassCastException here.
        activity = (Activity) context;
        status = 1;   //待命状态
        DbManager.init(context);
        asyncBusy = false;
        //初始化支付队列相关
        LogUtil.i("base64EncodedPublicKey=  " + GameConfig.getInstance(context).publicKey);//获取公钥
        billingHelper = new BillingClient(context, GameConfig.getInstance(context).publicKey);  //初始化支付队列
        // asyncBusy was set false just above, so setup always starts here, with a listener bound
        // to this manager.
        if (!asyncBusy) {
            billingHelper.startSetup(new BillingSetupListener(this));
        }
    }

    /**
     * Field initializers run before the constructor body, so these listeners already exist when
     * setup starts; each is bound to this manager.
     */
    InventoryQueryListener inventoryListener = new InventoryQueryListener(this);
    PurchaseConsumeListener consumeListener = new PurchaseConsumeListener(this);
    PurchaseFinishListener purchaseListener = new PurchaseFinishListener(this);

    //设置支付结果监听
    public void setOnGooglePayListener(GooglePayListener onGooglePayListener) {
        this.payListener = onGooglePayListener;
    }

    /**
     * The first caller's context is kept for the life of the instance; later contexts are ignored
     * until dispose clears it.
     */
    public static GooglePayManager getInstance(Context context) {
        if (instance == null) {
            synchronized (GooglePayManager.class) {
                if (instance == null) {
                    instance = new GooglePayManager(context);
                }
            }
        }
        return instance;
    }

    //开始支付的方法
    public void startPay(Activity activity, String serverId, String roleid, String sdkuid, String product, String amount, String coorderId, String sku, String Ctext, OnPayDialogListener onPayDialogListener) {
        // Every argument overwrites the shared order fields before validation, so even a rejected
        // call replaces the previous order's values.
        this.payDialogListener = onPayDialogListener;
        this.activity = activity;
        gameId = GameConfig.getInstance(context).gameId;
        coin = GameConfig.getInstance(context).coin;
        this.product = product;
        this.roleId = roleid;
        this.sdkUid = sdkuid;
        this.amount = amount;
        this.coOrderId = coorderId;
        this.serverId = serverId;
        this.ctext = Ctext;
        this.sku = sku;
        LogUtil.d("sku" + this.sku);

        LogUtil.d("Gameid: " + gameId + "roleId:" + roleId + " sdkUid:" + sdkUid + " serverId:" + serverId + " coOrderId:" + coOrderId +
                " amount:" + amount + " product:" + product + "coin" + coin + "Ctext" + Ctext);

        // An empty sku or the literal "0" is rejected first; then roleId, sdkUid, serverId,
        // coOrderId and amount must be non-empty, while product and ctext may be empty.
        if (TextUtils.isEmpty(sku) || sku.equals("0")) {
            if (onPayDialogListener != null) {
                onPayDialogListener.onDismiss();
            }
            Toast.makeText(context, "sku不能为0或则NULL", Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(roleId) || TextUtils.isEmpty(sdkUid) || TextUtils.isEmpty(serverId) || TextUtils.isEmpty(coOrderId) || TextUtils.isEmpty(amount)) {
            if (onPayDialogListener != null) {
                onPayDialogListener.onDismiss();
            }
            Toast.makeText(context, "请检查参数类型是否正确", Toast.LENGTH_SHORT).show();
            return;
        }
        // Without the Play Store package the call returns silently: no toast and no dialog
        // dismissal.
        if (!checkGooglePlayInstalled()) {
            return;
        }
        //启动支付的逻辑
        if (asyncBusy) {
            // The inventory result arrives in inventoryListener; if another async billing call is
            // running, only a toast is shown and the dialog listener is not dismissed.
            try {
                //异步查询库存
                billingHelper.queryInventoryAsync(inventoryListener);
            } catch (BillingClient.AsyncOperationInProgressException e) {
                showToast("Error querying inventory. Another async operation in progress.");
            }
        } else {
            // When asyncBusy is false no purchase starts; the dialog listener is dismissed with no
            // pay callback.
            if (payDialogListener != null) {
                payDialogListener.onDismiss();
            }
        }
    }

    void showToast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    //从谷歌服务器中查询sku商品详情信息
    public void querySkuDetails(ArrayList<String> skuList, final OnQueryPricesListener onQueryPricesListener) {
        // Asks the billing service for the SKUs' details with API version 3 and type "inapp".
        // Response code 0 passes DETAILS_LIST to querySuccess and any other code calls queryFaile;
        // if the helper or service is null, or a RemoteException occurs, the listener gets no call
        // at all.
        Bundle querySkus = new Bundle();
        querySkus.putStringArrayList("ITEM_ID_LIST", skuList); //SKU list
        if (billingHelper != null) {
            billingService = billingHelper.getService();
            if (billingService != null) {
                try {
                    Bundle skuDetails = billingService.getSkuDetails(3, context.getPackageName(), "inapp", querySkus);
                    int response = skuDetails.getInt("RESPONSE_CODE");
                    if (response == 0) {
                        ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
                        onQueryPricesListener.querySuccess(responseList);
                    } else {
                        LogUtil.d("reNum========" + retryNum);
                        onQueryPricesListener.queryFaile();

                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

    }


    //把 onActivityResult 交给支付队列处理
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.d("onActivityResult(" + requestCode + "," + resultCode + "," + data);
        try {
            // Exceptions from the billing helper are printed and swallowed, so the caller's result
            // handling continues.
            if (billingHelper != null && billingHelper.handleActivityResult(requestCode, resultCode, data)) {
                LogUtil.d("onActivityResult handled by IABUtil.");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //查询是否安装了google商店

    private boolean checkGooglePlayInstalled() {
        //检测本设备已经安装商店
        List<String> packages = new ArrayList<>();
        // Collects every installed package name and checks for com.android.vending, the Play Store
        // package.
        List<PackageInfo> appList = GooglePayManager.getInstalledPackages2(context); //获取所有安装应用信息
        //获得安装包名信息
        for (int i = 0; i < appList.size(); i++) {
            PackageInfo pinfo = appList.get(i);
            packages.add(pinfo.packageName);
        }
        //判断有没有安装商店
        return packages.contains("com.android.vending");
    }

    void handlePurchaseResult(Purchase purchase) {
        // A null purchase is treated as failure so the pay listener and dialog are closed out;
        // nothing is submitted.
        if (purchase == null) {
            notifyFailure();
            LogUtil.i("purchase null ");
            return;
        }
        //真正向服务器提交数据的逻辑处理
        submitPurchase(purchase);
    }

    // 释放支付队列
    public void dispose() {
        status = 0;
        // Callbacks still in flight see billingHelper as null and return without notifying anyone.
        if (billingHelper != null) {
            billingHelper.dispose();
            billingHelper = null;
        }
        // A later start makes a new manager, so billing is set up again.
        instance = null;
    }


    /**
     * Copies every installed package returned by PackageManager with flags 0 into a new list.
     */
    public static List<PackageInfo> getInstalledPackages2(Context context) {
        ArrayList<PackageInfo> apps = new ArrayList<>();
        List<PackageInfo> paklist = context.getPackageManager().getInstalledPackages(0); //获取所有安装应用信息
        for (int i = 0; i < paklist.size(); i++) {
            PackageInfo pak = paklist.get(i);
            //得到所有包名信息
            apps.add(pak);
        }
        return apps;
    }

    //给服务器提交信息方法
    private void submitPurchase(Purchase purchase) {
        //二次支付请求服务
        String payload = purchase.getPayload();
        // Example: "g1$USD$s1$r1$u1$9.99$gem$co1$x$USD$e1$t" splits into 12 parts: game id, coin,
        // server, role, sdk uid, amount, product, cp order id, extra, currency, ey order id and
        // ctext, read below by index.
        String[] payData = payload.split("\\$");
        // A payload of 2 to 11 parts shows an error toast and is consumed without reaching the
        // server; with 13 or more parts the first 12 are used.
        if (payData.length > 1 && payData.length < 12) {
            Toast.makeText(context, "paydata length error " + payData.length, Toast.LENGTH_SHORT).show();
            try {
                billingHelper.consumeAsync(purchase, consumeListener);
            } catch (BillingClient.AsyncOperationInProgressException e) {
                showToast("Error consuming gas. Another async operation in progress.");
            }
            return;
        }

        // A single part means the payload carries no order data, so the purchase is consumed
        // without being reported.
        if(payData.length ==1){//payload 不带订单参数，直接消耗
            try {
                billingHelper.consumeAsync(purchase, consumeListener);
            } catch (BillingClient.AsyncOperationInProgressException e) {
                showToast("Error consuming gas. Another async operation in progress.");
            }
            return;
        }
        LogUtil.d("payData.length"+payData.length);


        String payGameid = payData[0];
        String payCoin = payData[1];

        String payServerid = payData[2];
        String payRoid = payData[3];
        String paySdkuid = payData[4];
        String payAmout = payData[5];
        String payProduct = payData[6];
        String payCoOrderid = payData[7];
        String payExtra = payData[8];
        String payCuCoin = payData[9];
        String payeyoder = payData[10];
        String payCtext = payData[11];

        LogUtil.d("payAmout" + payAmout);
        LogUtil.d("payload" + payload);
        LogUtil.d("purchase ==================sku:" + purchase.getSku());
        LogUtil.d("CurrencyCode=============+" + payCuCoin);

        //从Sp中读取设备ID
        String hdid = SpUtil.get(context, "android_device_id", "") + "";
        //使用Map对象接住参数
        HashMap<String, String> map = new HashMap<>();
        // Success and Mode are always "1"; the other values come from the parsed payload or from
        // the Purchase itself.
        map.put("Success", "1");   //status
        map.put("Mode", "1");     //payMode支付类型
        map.put("game_id", payGameid);       //gameId 游戏id
        map.put("Coin", payCoin);                    //coin币种
        map.put("Product", payProduct);             //product商品名称
        map.put("Uid", payRoid);                     //roleId
        map.put("Amount", payAmout);                 //amount 金额
        map.put("cp_order_id", payCoOrderid);       //coOrderId
        map.put("Sku", purchase.getSku());               //sku 参数
        map.put("Lnid", paySdkuid);                   //sdkUid用户user唯一标识
        map.put("Isfix", "0");      //isRepair是否修复订单
        map.put("Gorid", purchase.getOrderId());   //googleOrder store 支付谷歌订单号
        map.put("ServerId", payServerid);           // serverId
        map.put("ctext", payCtext);             //ctext 扩展参数
        map.put("hdid", hdid);
        // tax and pay_account_region both carry the code derived from the payload's currency
        // field.
        map.put("tax", ZalbeZoUtil.getCurrencyCode(payCuCoin));
        map.put("CurrencyPayCode", payCuCoin);
        map.put("signture", purchase.getSignature());
        map.put("OriginalJson", purchase.getOriginalJson());
        map.put("package_name", purchase.getPackageName());
        map.put("receipt_token", purchase.getReceiptToken());
        map.put("pay_account_region", ZalbeZoUtil.getCurrencyCode(payCuCoin));
        map.put("ey_order_id", payeyoder);
        //拼接参数
        String Orderinfo = ZalbeZoUtil.spliceParam(map);
        //请求参数
        Map<String, String> param = new HashMap<>();
        // The spliced string travels as the single order_info parameter.
        param.put("order_info", Orderinfo);
        // Stored as a Google order (mode "1") not yet credited (requestStatus "2"), so the order service can send it again.
        OrderDao.insertGoogleOrder("1", "2", payRoid, paySdkuid, payServerid, purchase.getSku(), payProduct, payCoin, payCtext,
                String.valueOf(System.currentTimeMillis()), encode(purchase.getOrderId()), encode(payAmout), encode(payCoOrderid),
                encode(purchase.getOriginalJson()), encode(purchase.getSignature()));
        // The reply is routed through OrderRequestCallback, which hands this same purchase to
        // handleServerResponse.
        HttpUtil.request(GameConfig.getInstance(context).getBaseUrl() + GameConfig.getInstance(context).orderUrlPath, param, new OrderRequestCallback(this, purchase));
    }

    //服务器返回服务器结果
    void handleServerResponse(String responseStr, Purchase purchase) {
        // An empty or blank reply counts as failure; the purchase stays unconsumed and its stored
        // order stays uncredited.
        if (responseStr == null || "".equals(responseStr.trim())) {
            Toast.makeText(context, MResource.getIdByName(context, "string", "request_order_error"), Toast.LENGTH_LONG).show();
            notifyFailure();
            return;
        }
        LogUtil.d("服务器返回数据 : " + responseStr);
        try {
            JSONObject jo = new JSONObject(responseStr);
            String status = jo.optString("status");
            String message = jo.optString("message");
            String code = jo.optString("code");
            // These three outcomes are final for this order, so the stored copy, found by its
            // encoded Google order id, is marked credited.
            if (status.equals("1") || code.equals("409") || code.equals("466")) {
                OrderDao.markCredited(encode(purchase.getOrderId()));
            }

            // On success the pay event is reported and the purchase consumed; the success callback
            // comes later from consumeListener once consumption succeeds.
            if (status.equals("1")) {  //服务器处理成功
                Toast.makeText(context, MResource.getIdByName(context, "string", "successful_recharge"), Toast.LENGTH_SHORT).show();
                //上报充值付费事件
                String[] payData = purchase.getPayload().split("\\$");
                if (payData.length < 0 && payData.length > 12) {
                    Toast.makeText(context, "paydata length error " + payData.length, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Indexes 2 to 5 rely on the twelve-part layout that submitPurchase checked before
                // sending.
                String payServerid = payData[2];
                String payRoid = payData[3];
                String paySdkuid = payData[4];
                String payAmout = payData[5];

                // The reported id joins role, server and sdk uid, e.g. "r1_s1_u1".
                PaySdkReporter.getInstance().reportPay(context, payRoid + "_" + payServerid + "_" + paySdkuid, payAmout, "googlePay");
                // 消耗商品
                LogUtil.v("请求成功    mHelper是否为空: " + (billingHelper == null));
                try {
                    billingHelper.consumeAsync(purchase, consumeListener);
                } catch (BillingClient.AsyncOperationInProgressException e) {
                    showToast("Error consuming gas. Another async operation in progress.");
                }

            } else { //服务器处理失败
                // Failure is notified first; for codes 409 and 466 the purchase is still consumed,
                // and consumeListener then notifies the listeners again with the consume result.
                notifyFailure();
                Toast.makeText(context, code + ":" + message + "", Toast.LENGTH_SHORT).show();
                if (code.equals("409")) {    //消耗订单
                    LogUtil.i("服务端已加过元宝");
                    try {
                        billingHelper.consumeAsync(purchase, consumeListener);
                    } catch (BillingClient.AsyncOperationInProgressException e) {
                        showToast("Error consuming gas. Another async operation in progress.");
                    }
                } else if (code.equals("466")) {   //黑名单，消耗订单
                    LogUtil.i("黑名单支付失败");
                    try {
                        billingHelper.consumeAsync(purchase, consumeListener);
                    } catch (BillingClient.AsyncOperationInProgressException e) {
                        showToast("Error consuming gas. Another async operation in progress.");
                    }
                }
            }
        } catch (Exception e) {
            // A JSON parse error is only printed; no listener is notified.
            e.printStackTrace();
        }

    }


    /**
     * Encodes the UTF-8 bytes with Codec.encode; value must be non-null, as getBytes on null
     * throws NullPointerException.
     */
    private static String encode(String value) {
        return Codec.encode(value.getBytes(StandardCharsets.UTF_8));
    }

    // Checks that the purchase carries a developer payload.
    boolean isPurchaseValid(Purchase p) {
        // Only a non-null payload is required; an empty payload still passes.
        String payload = p.getPayload();
        if (payload != null) {
            return true;
        }
        return false;
    }

    /**
     * Both notifiers call the pay listener and then dismiss the dialog listener; either listener
     * may be null.
     */
    final void notifySuccess() {
        if (payListener != null) {
            payListener.onSuccess();
        }
        if (payDialogListener != null) {
            payDialogListener.onDismiss();
        }
    }

    final void notifyFailure() {

        if (payListener != null) {
            payListener.onFailure();
        }
        if (payDialogListener != null) {
            payDialogListener.onDismiss();
        }
    }


}
