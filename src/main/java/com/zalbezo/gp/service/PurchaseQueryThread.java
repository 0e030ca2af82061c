/*
 * Background thread that reads Google orders from the local database for PayManager's roleId and
 * userId and appends the unfinished ones to pendingOrders. Rows with requestStatus "1" are
 * skipped. Rows with "2" or "3" are kept only when signature, original JSON and transaction id
 * each decrypt to a non-empty string, and any other status is dropped. If anything is pending, the
 * handler gets MSG_NO_UNCONSUME; otherwise PayManager is disposed and the store-missing thread
 * starts.
 */
package com.zalbezo.gp.service;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Message;

import com.zalbezo.gp.db.DbManager;
import com.zalbezo.gp.db.OrderDao;
import com.zalbezo.gp.model.PurchaseRecord;
import com.zalbezo.gp.utils.LogUtil;

class PurchaseQueryThread extends Thread {
    final PayManager service;

    PurchaseQueryThread(PayManager service) {
        this.service = service;
    }

    @Override
    public void run() {
        super.run();
        SQLiteDatabase db = DbManager.getInstance().openDatabase();
        // The list is appended to, not replaced, so pendingOrders must already exist, and entries
        // from earlier runs stay in it.
        Cursor cursor = OrderDao.queryGoogleOrders(db, service.roleId, service.userId);

        LogUtil.i("查询到的数量: " + cursor.getCount());
        while (cursor.moveToNext()) {
            LogUtil.i("数据库找到数据");
            PurchaseRecord purchase = new PurchaseRecord();
            // The status is read into this local as well as into the record below; the local copy
            // decides the filtering.
            String requestStatus = cursor.getString(cursor.getColumnIndex("requestStatus"));
            purchase.setUid(cursor.getString(cursor.getColumnIndex("uid")));
            purchase.setSku(cursor.getString(cursor.getColumnIndex("sku")));
            purchase.setServerId(cursor.getString(cursor.getColumnIndex("serverid")));
            purchase.setProduct(cursor.getString(cursor.getColumnIndex("product")));
            purchase.setLnid(cursor.getString(cursor.getColumnIndex("lnid")));
            purchase.setMode(cursor.getString(cursor.getColumnIndex("mode")));
            purchase.setCoOrderId(cursor.getString(cursor.getColumnIndex("coorderid")));
            purchase.setCoin(cursor.getString(cursor.getColumnIndex("coin")));
            purchase.setClientId(cursor.getString(cursor.getColumnIndex("clientid")));
            purchase.setAmount(cursor.getString(cursor.getColumnIndex("amount")));//金额
            purchase.setPayStatus(cursor.getString(cursor.getColumnIndexOrThrow("requestStatus")));
            purchase.setTransactionId(cursor.getString(cursor.getColumnIndexOrThrow("transaction_id")));
            purchase.setPayment(cursor.getString(cursor.getColumnIndex("isPayment")));

            purchase.setReason(cursor.getString(cursor.getColumnIndex("reason")));
            purchase.setOriginalJson(cursor.getString(cursor.getColumnIndexOrThrow("originaljson")));
            purchase.setSignature(cursor.getString(cursor.getColumnIndexOrThrow("signture")));
            purchase.setCurrentTime(cursor.getString(cursor.getColumnIndex("current_time")));
            purchase.setCtext(cursor.getString(cursor.getColumnIndex("Ctext")));

            // For example, a row with status "2" whose stored transaction id decrypts to "" is
            // dropped, even when its signature and JSON are present.
            if ("1".equals(requestStatus)) {
                LogUtil.v("支付状态为1");
                continue;
            } else if ("2".equals(requestStatus) || "3".equals(requestStatus)) {
                // The checks stop at the first empty result because && short-circuits, so later
                // fields are not decrypted for that row.
                if (!"".equals(service.decryptString(purchase.getSignature())) && !"".equals(service.decryptString(purchase.getOriginalJson())) && !""
                        .equals(service.decryptString(purchase.getTransactionId()))) {
                    service.pendingOrders.add(purchase);
                }

            }
        }

        if (cursor != null) {
            cursor.close();
        }
        DbManager.getInstance().closeDatabase();
        if (service.pendingOrders != null && service.pendingOrders.size() > 0) {
            Message msg = service.handler.obtainMessage();
            msg.what = service.MSG_NO_UNCONSUME;
            service.handler.sendMessage(msg);
        } else {
            service.dispose();
            service.startStoreMissingThread();
        }
    }
}
