/*
 * Opens the SQLite file eyou_order.db at version 1 and creates the order table on first use.
 * init() must run before getInstance(), which returns null until then. Callers share one writable
 * handle through a count: each openDatabase() must be paired with one closeDatabase(). The last
 * close shuts the handle, and the next open reopens it.
 */
package com.zalbezo.gp.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The local order database. openDatabase/closeDatabase are counted, so threads can share it.
 */
public class DbManager extends SQLiteOpenHelper {
    private static DbManager instance;
    /**
     * The number of openDatabase calls not yet matched by a close. It is guarded by the instance
     * lock.
     */
    private int openCount;
    private SQLiteDatabase database;

    private DbManager(Context context) {
        super(context, "eyou_order.db", null, 1);
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new DbManager(context.getApplicationContext());
        }
    }

    public static synchronized DbManager getInstance() {
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // mode "1" is a Google Play order, any other value another pay type.
        db.execSQL("CREATE TABLE " + OrderDao.TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT, lnid TEXT,"
                + " serverid TEXT, sku TEXT, product TEXT, mode TEXT, coorderid TEXT, coin TEXT, clientid TEXT, amount TEXT,"
                + " requestStatus TEXT, transaction_id TEXT, isPayment TEXT, reason TEXT, originaljson TEXT, signture TEXT,"
                + " \"current_time\" TEXT, Ctext TEXT)");
    }

    /**
     * Only version 1 exists, so there is nothing to migrate.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public synchronized SQLiteDatabase openDatabase() {
        // Only the first of several overlapping opens gets the database. The later ones reuse the
        // same handle.
        if (openCount++ == 0) {
            database = getWritableDatabase();
        }
        return database;
    }

    public synchronized void closeDatabase() {
        if (--openCount == 0) {
            database.close();
        }
    }
}
