/*
 * Wraps one private SharedPreferences file with typed get and set helpers for strings, booleans
 * and integers, plus key removal. Every call looks the file up again by name, and writes go
 * through apply. A single lazily created instance holds the application context and is shared by
 * all callers; HistoryUtils keeps the history JSON in it.
 */
package com.bellefen.store.fcstore.auth.history;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.bellefen.store.common.utils.StoreLog;

/**
 * One SharedPreferences file per app, named "bellefen_store_history_" plus the package name, shared
 * through a single instance.
 */
public class StoreHistorySpUtils {
    /**
     * Built from the package name of the Context given to the first getInstanse call; later calls
     * reuse it.
     */
    private final String PREFS_NAME;
    protected Context context;
    private static StoreHistorySpUtils mInstanse;

    protected StoreHistorySpUtils(Context context) {
        // The static instance holds the application context, not the given one, so it keeps no
        // caller's Activity referenced.
        this.context = context.getApplicationContext();
        this.PREFS_NAME = "bellefen_store_history_" + context.getPackageName();
    }

    /**
     * The context argument only matters on the first call; afterwards the existing instance is
     * returned as is.
     */
    public static StoreHistorySpUtils getInstanse(Context context) {
        if (mInstanse == null) {
            mInstanse = new StoreHistorySpUtils(context);
        }
        return mInstanse;
    }

    public String getCommonString(String stringName) {
        SharedPreferences settings = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Null when the key is absent; unlike the two-argument form, this writes no log line.
        return settings.getString(stringName, null);
    }

    public String getCommonString(String stringName, String stringDefault) {
        SharedPreferences settings = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String returnString = settings.getString(stringName, stringDefault);

        // stored strings may hold login tokens, so only the key is logged
        StoreLog.d("Read String from SharedPreferences. \nKey: " + stringName);
        return returnString;
    }

    public void setCommonString(String stringName, String stringValue) {

        // stored strings may hold login tokens, so only the key is logged
        StoreLog.d("Write String into SharedPreferences. \nKey: " + stringName);
        SharedPreferences settings = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        Editor editor = settings.edit();
        editor.putString(stringName, stringValue);
        // apply updates the in-memory values at once, so later reads see them, and writes the file
        // in the background without returning a result.
        editor.apply();
    }

    public boolean getCommonBoolean(String stringName) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // A missing key reads as false, the same as a stored false.
        boolean returnBoolean = settings.getBoolean(stringName, false);

        // Booleans and integers log their values as well as their keys.
        StoreLog.d("Read Boolean from SharedPreferences. \nKey: " + stringName + "\nValue: " + returnBoolean);
        return returnBoolean;
    }

    public void setCommonBoolean(String stringName, boolean boolValue) {

        StoreLog.d("Write Boolean into SharedPreferences. \nKey: " + stringName + "\nValue: " + boolValue);
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        Editor editor = settings.edit();
        editor.putBoolean(stringName, boolValue);
        editor.apply();
    }

    public int getCommonInteger(String stringName) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // A missing key reads as -1, so a stored -1 cannot be told apart from no value.
        int returnInt = settings.getInt(stringName, -1);

        StoreLog.d("Read Integer from SharedPreferences. \nKey: " + stringName + "\nValue: " + returnInt);
        return returnInt;
    }

    public void setCommonInteger(String stringName, int intValue) {

        StoreLog.d("Write Integer into SharedPreferences. \nKey: " + stringName + "\nValue: " + intValue);
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        Editor editor = settings.edit();
        editor.putInt(stringName, intValue);
        editor.apply();
    }

    /**
     * Removing a key that is absent leaves the file unchanged.
     */
    public void removeCommon(String key) {
        StoreLog.i("remove common  key:" + key);
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        Editor editor = settings.edit();
        editor.remove(key);
        editor.apply();
    }
}
