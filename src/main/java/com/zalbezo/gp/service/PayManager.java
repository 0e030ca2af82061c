/*
 * Runs one replenishment pass per checkOrders call, driven by messages on a main-looper handler.
 * checkOrders resets the per-pass state and starts billing setup with a listener built on that
 * handler. PayHandler turns message codes into server requests, and the handle*Result methods read
 * the answers. Credited orders are marked in OrderDao and their Google purchase is consumed
 * through the pass's billingHelper. A failure posts message 2, which only logs, so the purchase
 * stays owned and its stored order stays uncredited for the next pass.
 */
package com.zalbezo.gp.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zalbezo.gp.config.GameConfig;
import com.zalbezo.gp.db.DbManager;
import com.zalbezo.gp.db.OrderDao;
import com.zalbezo.gp.model.PurchaseRecord;
import com.zalbezo.gp.utils.BillingHelper;
import com.zalbezo.gp.utils.Codec;
import com.zalbezo.gp.utils.CodecException;
import com.zalbezo.gp.utils.HttpUtil;
import com.zalbezo.gp.utils.Inventory;
import com.zalbezo.gp.utils.LogUtil;
import com.zalbezo.gp.utils.Purchase;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Order-replenishment pass: finds unconsumed Google purchases and stored orders that the server
 * has not credited, sends them to the server and consumes what it has credited.
 */
public class PayManager {
    /**
     * PayHandler also handles the unnamed codes 0, 1 and 2: 0 marks an order credited and
     * consumes, 1 uploads a stored order, and 2 logs a failure. These named codes carry on from
     * there.
     */
    static final int MSG_RECONSUME = 3;
    static final int MSG_REISSUE = 4;
    static final int MSG_QUERY_PENDING = 5;
    static final int MSG_NO_UNCONSUME = 6;
    static final int MSG_SYNC_ORDERS = 7;
    static final int MSG_CONSUME_PURCHASES = 8;

    final Context appContext;
    final PayHandler handler;
    /**
     * Built once in the constructor and reused across passes, unlike billingHelper.
     */
    final BillingHelper.SetupFinishedListener setupListener;
    /**
     * Replaced on each pass and set to null by dispose. consume does nothing while it is null.
     */
    BillingHelper billingHelper;
    String googleClientHost;
    String googleTalkHost;
    /**
     * checkOrders gives each pass fresh lists rather than clearing the old ones in place.
     */
    List<Purchase> ownedPurchases = new ArrayList<>();
    ArrayList<PurchaseRecord> pendingOrders = new ArrayList<>();
    String pendingGorid;
    Thread workerThread;
    int consumedCount;
    String roleId;
    String userId;
    String serverId;
    String cText;

    public PayManager(Context context) {
        appContext = context.getApplicationContext();
        // DbManager is initialised with the application context before any pass reads stored
        // orders.
        DbManager.init(appContext);
        // The handler runs on the main looper, so messages are handled on the UI thread whichever
        // thread posts them.
        handler = new PayHandler(this);
        setupListener = new InventoryResultHandler(this);
    }

    // Starts the service that runs a pass now and every ten minutes for this role.
    public static void start(Activity activity, String serverId, String roleid, String sdkuid, String cText) {
        // The ids travel as extras, roleid under "uid" and sdkuid under "lnid", the same names
        // checkOrders takes as parameters.
        Intent intent = new Intent(activity, EYOUService.class);
        intent.putExtra("uid", roleid);
        intent.putExtra("lnid", sdkuid);
        intent.putExtra("serverid", serverId);
        intent.putExtra("cText", cText);
        activity.startService(intent);
    }

    // One pass: set up billing, then InventoryQueryListener and InventoryResultHandler go on.
    void checkOrders(String uid, String lnid, String serverId, String cText) {
        // The previous pass's helper is disposed first, so two passes do not leave two helpers
        // alive.
        dispose();
        roleId = uid;
        userId = lnid;
        this.serverId = serverId;
        this.cText = cText;
        GameConfig config = GameConfig.getInstance(appContext);
        googleClientHost = config.googleClientHost;
        googleTalkHost = config.googleTalkHost;
        // Counters and lists are reset before setup starts, so this pass's listeners do not see
        // the previous pass's purchases or orders.
        consumedCount = 0;
        ownedPurchases = new ArrayList<>();
        pendingOrders = new ArrayList<>();
        billingHelper = new BillingHelper(appContext, config.publicKey);
        billingHelper.startSetup(new InventoryQueryListener(handler));
    }

    // Adds the stored Google orders of the owned purchase with this Google order id.
    void loadPendingOrders(Inventory inventory, int index, String gorid) {
        LogUtil.i("查询未消耗商品 " + index + " 的订单: " + gorid);
        SQLiteDatabase db = DbManager.getInstance().openDatabase();
        // Returns all stored Google orders of this role and user. transaction_id is stored
        // encoded, so each row is decoded before it is compared with gorid.
        Cursor cursor = OrderDao.queryGoogleOrders(db, roleId, userId);
        while (cursor.moveToNext()) {
            // A row that cannot be decoded yields "" and so matches no non-empty gorid.
            if (gorid.equals(decryptString(cursor.getString(cursor.getColumnIndex("transaction_id"))))) {
                // Fields are copied as stored, still encoded. recordParams decodes the transaction
                // id, amount, order id, signature and JSON when the record is sent.
                PurchaseRecord record = new PurchaseRecord();
                record.setUid(cursor.getString(cursor.getColumnIndex("uid")));
                record.setLnid(cursor.getString(cursor.getColumnIndex("lnid")));
                record.setServerId(cursor.getString(cursor.getColumnIndex("serverid")));
                record.setSku(cursor.getString(cursor.getColumnIndex("sku")));
                record.setProduct(cursor.getString(cursor.getColumnIndex("product")));
                record.setMode(cursor.getString(cursor.getColumnIndex("mode")));
                record.setCoOrderId(cursor.getString(cursor.getColumnIndex("coorderid")));
                record.setCoin(cursor.getString(cursor.getColumnIndex("coin")));
                record.setAmount(cursor.getString(cursor.getColumnIndex("amount")));
                record.setPayStatus(cursor.getString(cursor.getColumnIndex("requestStatus")));
                record.setTransactionId(cursor.getString(cursor.getColumnIndex("transaction_id")));
                record.setOriginalJson(cursor.getString(cursor.getColumnIndex("originaljson")));
                record.setSignature(cursor.getString(cursor.getColumnIndex("signture")));
                record.setCtext(cursor.getString(cursor.getColumnIndex("Ctext")));
                pendingOrders.add(record);
            }
        }
        cursor.close();
        DbManager.getInstance().closeDatabase();
    }

    // Stored fields are encoded with Codec; "" when empty or not decodable.
    String decryptString(String value) {
        if (value == null || value.isEmpty()) {
            return "";
        }
        try {
            return new String(Codec.decode(value), StandardCharsets.UTF_8);
        } catch (CodecException e) {
            return "";
        }
    }

    void dispose() {
        // The field is cleared first, so from then on consume sees null and returns without
        // touching the old helper.
        BillingHelper helper = billingHelper;
        billingHelper = null;
        if (helper != null) {
            helper.dispose();
        }
    }

    void startStoreMissingThread() {
        workerThread = new OtherPayQueryThread(this);
        workerThread.start();
    }

    void startSyncThread() {
        // pendingOrders is replaced before the thread starts, so the thread begins from an empty
        // list.
        pendingOrders = new ArrayList<>();
        workerThread = new PurchaseQueryThread(this);
        workerThread.start();
    }

    // Answer of sdk/order/check for a stored order of an owned purchase: "1" already credited.
    void handleVerifyResult(String response, Inventory inventory, PurchaseRecord purchase) {
        // owned is null when no owned purchase has this record's sku. consume then returns at
        // once, and only the order is marked credited.
        Purchase owned = inventory.getPurchase(purchase.getSku());
        String status = jsonValue(response, "status");
        // For example, {"status":"1"} marks the order credited and consumes the purchase, and
        // {"status":"0"} submits it to sdk/order/submit. Any other answer, including a body that
        // is not JSON and so gives "", posts message 2.
        if ("1".equals(status)) {
            OrderDao.markCredited(purchase.getTransactionId());
            consume(owned);
        } else if ("0".equals(status)) {
            HttpUtil.request(url("sdk/order/submit"), recordParams(purchase), new OrderSubmitCallback(this, purchase, owned));
        } else {
            handler.sendEmptyMessage(2);
        }
    }

    void handleReissueResult(String response, Purchase purchase) {
        LogUtil.i("补单返回结果: " + response);
        if (isCredited(response)) {
            consume(purchase);
        } else {
            handler.sendEmptyMessage(2);
        }
    }

    // Answer of sdk/order/report for an order of another pay type.
    void handleOrderResult(String response, PurchaseRecord purchase) {
        LogUtil.i("上报订单 " + purchase.getSku() + " 返回结果: " + response);
        // Only failures act here: a credited report changes nothing locally because there is no
        // purchase to consume for it.
        if (!"1".equals(jsonValue(response, "status"))) {
            handler.sendEmptyMessage(2);
        }
    }

    // Answer of sdk/order/upload for a stored Google order with no owned purchase left.
    void handleConsumeCheckResult(String response, PurchaseRecord purchase) {
        LogUtil.i("上传订单 " + purchase.getSku() + " 返回结果: " + response);
        if (isCredited(response)) {
            OrderDao.markCredited(purchase.getTransactionId());
        } else {
            handler.sendEmptyMessage(2);
        }
    }

    void handlePayResult(String response, PurchaseRecord purchase, Purchase inventoryPurchase) {
        LogUtil.i("提交订单 " + purchase.getSku() + " 返回结果: " + response);
        // Unlike the status check in handleVerifyResult, isCredited here also accepts codes 409
        // and 466 as credited.
        if (isCredited(response)) {
            OrderDao.markCredited(purchase.getTransactionId());
            consume(inventoryPurchase);
        } else {
            handler.sendEmptyMessage(2);
        }
    }

    // Credited now or before (409); a blacklisted user (466) is consumed too, as GooglePayManager does.
    boolean isCredited(String response) {
        // For example, {"status":"0","code":"409"} gives true and the purchase is consumed, while
        // {"status":"0","code":"500"} gives false and posts message 2.
        String code = jsonValue(response, "code");
        return "1".equals(jsonValue(response, "status")) || "409".equals(code) || "466".equals(code);
    }

    static String jsonValue(String response, String key) {
        try {
            // optString returns "" for a missing key, and a null or non-object body throws and
            // also yields "". Callers therefore get a string to compare in every case.
            return new JSONObject(response).optString(key);
        } catch (Exception e) {
            return "";
        }
    }

    String url(String path) {
        // GameConfig is read on each call, so every request uses the current base URL.
        return GameConfig.getInstance(appContext).getBaseUrl() + path;
    }

    void consume(Purchase purchase) {
        // With no helper, as after dispose, or no purchase, nothing is consumed and no retry is
        // scheduled.
        if (billingHelper == null || purchase == null) {
            return;
        }
        try {
            // The outcome is delivered to ConsumeFinishedListener, which is built with this
            // manager.
            billingHelper.consumeAsync(purchase, new ConsumeFinishedListener(this));
        } catch (IllegalStateException e) {
            // Another consume is running: try again shortly.
            handler.sendMessageDelayed(handler.obtainMessage(MSG_RECONSUME, purchase), 200);
        }
    }

    // Verifies an owned purchase: AddressCheckThread, then MSG_REISSUE or MSG_RECONSUME.
    void verify(Purchase purchase) {
        // The parameters are built on the caller's thread, and a new thread is started for each
        // purchase.
        new AddressCheckThread(this, purchase, purchaseParams(purchase)).start();
    }

    HashMap<String, String> purchaseParams(Purchase purchase) {
        HashMap<String, String> params = new HashMap<>();
        // Gorid, Sku, payload, signature, JSON, package name and token come from the Google
        // purchase. Uid, Lnid, ServerId and ctext come from the current pass.
        params.put("Gorid", purchase.getOrderId());
        params.put("Sku", purchase.getSku());
        params.put("Uid", roleId);
        params.put("Lnid", userId);
        params.put("ServerId", serverId);
        params.put("ctext", cText);
        // Both parameter builders send Isfix as "1".
        params.put("Isfix", "1");
        params.put("payload", purchase.getDeveloperPayload());
        params.put("signture", purchase.getSignature());
        params.put("OriginalJson", purchase.getOriginalJson());
        params.put("package_name", purchase.getPackageName());
        params.put("receipt_token", purchase.getToken());
        return params;
    }

    HashMap<String, String> recordParams(PurchaseRecord purchase) {
        HashMap<String, String> params = new HashMap<>();
        // The fields loadPendingOrders copied still encoded are decoded here, and one that fails
        // to decode is sent as "". Mode, Coin, Product and Sku are sent as stored.
        params.put("Gorid", decryptString(purchase.getTransactionId()));
        params.put("Mode", purchase.getMode());
        params.put("Coin", purchase.getCoin());
        params.put("Product", purchase.getProduct());
        params.put("Sku", purchase.getSku());
        params.put("Uid", purchase.getUid());
        params.put("Lnid", purchase.getLnid());
        params.put("ServerId", purchase.getServerId());
        params.put("Amount", decryptString(purchase.getAmount()));
        params.put("cp_order_id", decryptString(purchase.getCoOrderId()));
        params.put("ctext", purchase.getCtext());
        params.put("Isfix", "1");
        params.put("signture", decryptString(purchase.getSignature()));
        params.put("OriginalJson", decryptString(purchase.getOriginalJson()));
        return params;
    }

    static class PayHandler extends Handler {
        final PayManager service;

        PayHandler(PayManager service) {
            super(Looper.getMainLooper());
            this.service = service;
        }

        @Override
        public void handleMessage(Message msg) {
            // getData returns an empty Bundle when none was set, so record is null for messages
            // without a "purchase" entry. Only codes 0 and 1 read it.
            PurchaseRecord record = (PurchaseRecord) msg.getData().getSerializable("purchase");
            switch (msg.what) {
                case 0:
                    // The server already credited the order: only an owned purchase is left.
                    LogUtil.i("订单已到账");
                    OrderDao.markCredited(record.getTransactionId());
                    service.consume((Purchase) msg.obj);
                    break;
                case 1:
                    // Sends the stored record's own fields. No Google purchase is involved in this
                    // request.
                    HttpUtil.request(service.url("sdk/order/upload"), service.recordParams(record), new UploadCallback(this, record));
                    break;
                case 2:
                    // Server or network failure: what is left unconsumed waits for the next pass.
                    LogUtil.i("订单请求失败, 下次再试");
                    break;
                case MSG_RECONSUME:
                    service.consume((Purchase) msg.obj);
                    break;
                case MSG_REISSUE:
                    Purchase purchase = (Purchase) msg.obj;
                    // Sends the owned purchase's fields from purchaseParams, not a stored record,
                    // and ReplenishCallback receives the answer.
                    HttpUtil.request(service.url("sdk/order/replenish"), service.purchaseParams(purchase), new ReplenishCallback(service, purchase));
                    break;
                case MSG_QUERY_PENDING:
                    // One request per pending order, all sent at once without waiting for earlier
                    // answers.
                    for (PurchaseRecord order : service.pendingOrders) {
                        HttpUtil.request(service.url("sdk/order/report"), service.recordParams(order), new ReportCallback(this, order));
                    }
                    break;
                case MSG_NO_UNCONSUME:
                    // Billing is disposed first, so any consume reached from these answers returns
                    // at once.
                    service.dispose();
                    for (PurchaseRecord order : service.pendingOrders) {
                        // The path comes from GameConfig's googleVerifyPath rather than a fixed
                        // path, and no owned purchase is passed to the callback.
                        HttpUtil.request(service.url(GameConfig.getInstance(service.appContext).googleVerifyPath), service.recordParams(order),
                                new PurchaseVerifyCallback(service, order, null));
                    }
                    break;
                case MSG_SYNC_ORDERS:
                case MSG_CONSUME_PURCHASES:
                    // Stored orders are checked; owned purchases without one are verified.
                    Inventory inventory = (Inventory) msg.obj;
                    List<String> stored = new ArrayList<>();
                    for (PurchaseRecord order : service.pendingOrders) {
                        // Decoded ids are collected so owned purchases can be matched by Google
                        // order id.
                        stored.add(service.decryptString(order.getTransactionId()));
                        HttpUtil.request(service.url("sdk/order/check"), service.recordParams(order), new CheckOrderCallback(this, inventory, order));
                    }
                    // For example, if stored orders decode to A and the owned purchases are A and
                    // B, A's record goes to sdk/order/check. Only B, which has no stored order, is
                    // sent through verify.
                    for (Purchase owned : service.ownedPurchases) {
                        // decryptString never returns null, so an owned purchase with a null order
                        // id matches no stored id and is verified.
                        if (!stored.contains(owned.getOrderId())) {
                            service.verify(owned);
                        }
                    }
                    break;
            }
        }
    }
}
