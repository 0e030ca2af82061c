/*
 * Background thread that loads the orders OrderDao.queryOtherPayOrders returns for PayManager's
 * roleId and userId into a fresh pendingOrders list. If any were found, it notifies the handler
 * with MSG_QUERY_PENDING. Unlike PurchaseQueryThread, it reads no transaction id, JSON or
 * signature and applies no status filter.
 */
package com.zalbezo.gp.service;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalbezo.gp.db.DbManager;
import com.zalbezo.gp.db.OrderDao;
import com.zalbezo.gp.model.PurchaseRecord;
import com.zalbezo.gp.utils.LogUtil;

import java.util.ArrayList;

class OtherPayQueryThread extends Thread {
    final PayManager service;

    OtherPayQueryThread(PayManager service) {
        this.service = service;
    }

    @Override
    public void run() {
        super.run();
        LogUtil.i("查询其他支付方式");
        // The list is replaced at the start of each run, so orders from an earlier query are
        // dropped. Since it is filled on this thread, the handler sees a complete list only once
        // MSG_QUERY_PENDING arrives.
        service.pendingOrders = new ArrayList<>();
        SQLiteDatabase db = DbManager.getInstance().openDatabase();
        Cursor cursor = OrderDao.queryOtherPayOrders(db, service.roleId, service.userId);
        LogUtil.i("其他支付方式数据库数量： " + cursor.getCount());
        while (cursor.moveToNext()) {
            PurchaseRecord purchase = new PurchaseRecord();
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
            // requestStatus uses getColumnIndexOrThrow, so a missing column throws
            // IllegalArgumentException. The other columns use getColumnIndex, which returns -1 for
            // a missing column.
            purchase.setPayStatus(cursor.getString(cursor.getColumnIndexOrThrow("requestStatus")));
            purchase.setPayment(cursor.getString(cursor.getColumnIndex("isPayment")));

            purchase.setReason(cursor.getString(cursor.getColumnIndex("reason")));
            purchase.setCurrentTime(cursor.getString(cursor.getColumnIndex("current_time")));
            purchase.setCtext(cursor.getString(cursor.getColumnIndex("Ctext")));
            service.pendingOrders.add(purchase);
        }
        // The cursor is closed before the database is released through DbManager. An empty result
        // sends no message at all.
        if (cursor != null) {
            cursor.close();
        }
        DbManager.getInstance().closeDatabase();
        if (service.pendingOrders != null && service.pendingOrders.size() != 0)
            service.handler.sendEmptyMessage(service.MSG_QUERY_PENDING);
    }
}
