package com.zalbezo.gp.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Queries of the local order table for one role (uid) and user (lnid).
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
}
