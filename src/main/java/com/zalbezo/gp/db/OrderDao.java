package com.zalbezo.gp.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Queries of the local order table for one role (uid) and user (lnid), and the Google orders that
 * GooglePayManager stores and the server credits.
 */
public class OrderDao {
    public static final String TABLE = "pay_order";
    static final String GOOGLE_MODE = "1";

    public static Cursor queryGoogleOrders(SQLiteDatabase db, String roleId, String userId) {
        return db.rawQuery("SELECT * FROM " + TABLE + " WHERE uid = ? AND lnid = ? AND mode = ?",
                new String[]{roleId, userId, GOOGLE_MODE});
    }

    public static Cursor queryOtherPayOrders(SQLiteDatabase db, String roleId, String userId) {
        return db.rawQuery("SELECT * FROM " + TABLE + " WHERE uid = ? AND lnid = ? AND mode != ?",
                new String[]{roleId, userId, GOOGLE_MODE});
    }

    // values in the column order below; the last five encoded with Codec, as PayManager reads them.
    public static void insertGoogleOrder(String... values) {
        SQLiteDatabase db = DbManager.getInstance().openDatabase();
        db.execSQL("INSERT INTO " + TABLE + " (mode, requestStatus, uid, lnid, serverid, sku, product, coin, Ctext, \"current_time\","
                + " transaction_id, amount, coorderid, originaljson, signture) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", values);
        DbManager.getInstance().closeDatabase();
    }

    // The stored order with this encoded Google order id is credited, so later passes skip it.
    public static void markCredited(String transactionId) {
        SQLiteDatabase db = DbManager.getInstance().openDatabase();
        db.execSQL("UPDATE " + TABLE + " SET requestStatus = ? WHERE transaction_id = ?", new String[]{"1", transactionId});
        DbManager.getInstance().closeDatabase();
    }
}
