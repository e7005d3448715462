/*
 * Keeps a local SQLite store of received push notifications, with one row per notification holding
 * its id, message, extras and the time it was stored. The table is created in onOpen rather than
 * onCreate, so it is checked for and created each time a connection opens. onUpgrade drops the
 * table and leaves rebuilding it to the next onOpen. insert writes a row, reads back its row id on
 * the same connection and then closes the database, so each later call reopens it and runs onOpen
 * again.
 */
package com.bellefen.fcsdk.push.firebase.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bellefen.fcsdk.sdk.common.FCLog;

public class DBHelper extends SQLiteOpenHelper {
    /**
     * Raising this value makes onUpgrade drop the notification table, so every stored notification
     * is lost on upgrade.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "LCX_DB.db";
    private static final String TABLE_NAME = "TB_NOTIFICATION";
    private static final String ID = "ID";
    private static final String NOTIFICATION_ID = "NOTIFICATION_ID";
    private static final String MESSAGE = "MESSAGE";
    private static final String EXTRAS = "EXTRAS";
    private static final String TIME = "TIME";

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        FCLog.d("Create FCMDBHelper instance: [Name:" + DATABASE_NAME + ", Version:" + DATABASE_VERSION + "]");
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        FCLog.d("onCreate");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        FCLog.w("DATABASE needs upgrade. oldVersion:" + oldVersion + ", newVersion:" + newVersion);
        String strDelSql = "DROP TABLE IF EXISTS " + TABLE_NAME;
        FCLog.d("DROP TABLE IF EXISTS: [TABLE_NAME:" + TABLE_NAME + "]");
        sqLiteDatabase.execSQL(strDelSql);
        // onCreate only logs, so the dropped table comes back when onOpen runs right after the
        // upgrade.
        onCreate(sqLiteDatabase);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        FCLog.d("onOpen");
        // IF NOT EXISTS makes this a no-op on every open after the first, while still covering a
        // table dropped by onUpgrade.
        String strCreateSql = "CREATE TABLE IF NOT EXISTS "
                + TABLE_NAME
                + "(" + ID + " integer PRIMARY KEY AUTOINCREMENT,"
                + NOTIFICATION_ID + " integer,"
                + MESSAGE + " text,"
                + EXTRAS + " text,"
                + TIME + " integer);";
        FCLog.d(strCreateSql);
        db.execSQL(strCreateSql);
    }

    /**
     * insert record.
     *
     * @param notificationId push notification id.
     * @param message        push message
     * @param extras         push extras
     * @return id of the inserted row, -1 if the notification id is invalid
     */
    public int insert(int notificationId, String message, String extras) {
        // Zero and negative ids are rejected before the database is touched, so -1 here always
        // means a bad id and never a storage result.
        if (notificationId <= 0) {
            FCLog.e("notificationId invalid");
            return -1;
        }

        long curTime = System.currentTimeMillis();
        FCLog.d("insert record.");
        FCLog.d("NOTIFICATION_ID: " + notificationId);
        FCLog.d("MESSAGE: " + message);
        FCLog.d("EXTRAS: " + extras);
        FCLog.d("TIME: " + curTime);
        ContentValues values = new ContentValues();
        values.put(NOTIFICATION_ID, notificationId);
        values.put(MESSAGE, message);
        values.put(EXTRAS, extras);
        values.put(TIME, curTime);
        getWritableDatabase().insert(TABLE_NAME, "", values);

        int id;
        // last_insert_rowid() is tracked per connection, so the query must run on the same
        // database object as the insert, which it does because the database is not closed between
        // the two calls. The FROM clause yields one row per table row, each with the same value,
        // and the first row is read.
        String SQL = "SELECT last_insert_rowid() FROM " + TABLE_NAME;
        Cursor cur = getWritableDatabase().rawQuery(SQL, null);
        cur.moveToFirst();
        id = cur.getInt(0);
        cur.close();

        // Closing here means the next insert reopens the database and goes through onOpen again.
        getWritableDatabase().close();
        return id;
    }
}
