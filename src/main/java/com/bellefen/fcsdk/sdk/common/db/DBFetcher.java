/*
 * Stores entity objects by reflection. open builds each table from the class's fields, insert
 * turns every field into a ContentValues entry, and select rebuilds objects row by row through the
 * no-argument constructor. Every public call goes through open, which creates the one shared
 * helper from CommonCapabilities' context on first use, so that context must be set before any
 * call. Failures are logged and become false, null or the rows read so far.
 */
package com.bellefen.fcsdk.sdk.common.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bellefen.fcsdk.sdk.common.CommonCapabilities;
import com.bellefen.fcsdk.sdk.common.FCLog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps plain entity objects in the SDK's SQLite database: one table per entity class, named
 * after it, one column per instance field (int, long, boolean or String), keyed by its int field
 * "id". Values always go in as parameters. The entity needs a no-argument constructor.
 */
public class DBFetcher {

    private static final String DB_NAME = "fcsdk.db";
    private static Helper helper;

    /**
     * Version 1 with empty onCreate and onUpgrade: no table is made here, each one is created on
     * demand by open.
     */
    private static final class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            super(context, DB_NAME, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /**
     * Runs CREATE TABLE IF NOT EXISTS on every call, so the first access to any entity class
     * creates its table. For a class Score with int id, String name and boolean done, the SQL is
     * CREATE TABLE IF NOT EXISTS Score (id INTEGER PRIMARY KEY, name TEXT, done INTEGER).
     */
    private static synchronized SQLiteDatabase open(Class<?> cls) {
        if (helper == null) {
            helper = new Helper(CommonCapabilities.getInstance().getContext());
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(cls.getSimpleName()).append(" (");
        List<Field> fields = fields(cls);
        for (int i = 0; i < fields.size(); i++) {
            Field f = fields.get(i);
            // Only String maps to TEXT; int, long and boolean all become INTEGER columns.
            Class<?> t = f.getType();
            sql.append(i == 0 ? "" : ", ").append(f.getName())
                    .append(t == String.class ? " TEXT" : " INTEGER")
                    .append("id".equals(f.getName()) ? " PRIMARY KEY" : "");
        }
        db.execSQL(sql.append(')').toString());
        return db;
    }

    private static List<Field> fields(Class<?> cls) {
        List<Field> fields = new ArrayList<>();
        // setAccessible lets private fields be read and written. Static fields, and synthetic ones
        // such as an inner class's outer reference, are never columns.
        for (Field f : cls.getDeclaredFields()) {
            if (!Modifier.isStatic(f.getModifiers()) && !f.isSynthetic()) {
                f.setAccessible(true);
                fields.add(f);
            }
        }
        return fields;
    }

    public static boolean insert(Object entity) {
        try {
            ContentValues values = new ContentValues();
            for (Field f : fields(entity.getClass())) {
                Object v = f.get(entity);
                if (v == null) {
                    values.putNull(f.getName());
                } else if (v instanceof Boolean) {
                    values.put(f.getName(), (Boolean) v ? 1 : 0);
                } else if (v instanceof Number) {
                    // Every Number is widened to long, so an int 7 is stored as 7L.
                    values.put(f.getName(), ((Number) v).longValue());
                } else {
                    values.put(f.getName(), v.toString());
                }
            }
            // CONFLICT_REPLACE swaps out any row with the same id, so insert also works as an
            // update; -1 is the failure result.
            return open(entity.getClass()).insertWithOnConflict(entity.getClass().getSimpleName(), null,
                    values, SQLiteDatabase.CONFLICT_REPLACE) != -1;
        } catch (Exception e) {
            FCLog.e("DB insert failed: " + e.getMessage());
            return false;
        }
    }

    public static <T> T query(Class<T> cls, int id) {
        // id is the primary key, so at most one row matches; no match gives null.
        List<T> rows = select(cls, "id=?", new String[]{String.valueOf(id)});
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static <T> List<T> queryAll(Class<T> cls) {
        return select(cls, null, null);
    }

    public static boolean delete(Class<?> cls, int id) {
        try {
            // True only when a row with that id existed and was removed.
            return open(cls).delete(cls.getSimpleName(), "id=?", new String[]{String.valueOf(id)}) > 0;
        } catch (Exception e) {
            FCLog.e("DB delete failed: " + e.getMessage());
            return false;
        }
    }

    public static boolean deleteAll(Class<?> cls) {
        try {
            // Returns true even when the table was already empty.
            open(cls).delete(cls.getSimpleName(), null, null);
            return true;
        } catch (Exception e) {
            FCLog.e("DB delete failed: " + e.getMessage());
            return false;
        }
    }

    private static <T> List<T> select(Class<T> cls, String where, String[] args) {
        List<T> rows = new ArrayList<>();
        // The try-with-resources closes the cursor even when building a row throws.
        try (Cursor c = open(cls).query(cls.getSimpleName(), null, where, args, null, null, null)) {
            while (c.moveToNext()) {
                T row = cls.getDeclaredConstructor().newInstance();
                for (Field f : fields(cls)) {
                    int col = c.getColumnIndex(f.getName());
                    // A field whose column is absent or NULL keeps whatever value the constructor
                    // gave it.
                    if (col < 0 || c.isNull(col)) {
                        continue;
                    }
                    Class<?> t = f.getType();
                    // Fields of any type other than int, long, boolean or String, boxed or not,
                    // are left unset.
                    if (t == int.class || t == Integer.class) {
                        f.set(row, c.getInt(col));
                    } else if (t == long.class || t == Long.class) {
                        f.set(row, c.getLong(col));
                    } else if (t == boolean.class || t == Boolean.class) {
                        f.set(row, c.getInt(col) != 0);
                    } else if (t == String.class) {
                        f.set(row, c.getString(col));
                    }
                }
                rows.add(row);
            }
        } catch (Exception e) {
            // The list still holds every row built before the failure.
            FCLog.e("DB query failed: " + e.getMessage());
        }
        return rows;
    }
}
