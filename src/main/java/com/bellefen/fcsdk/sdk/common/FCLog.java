package com.bellefen.fcsdk.sdk.common;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The SDK's log. Debug, info and warning lines are printed only while logging is enabled
 * (CommonCapabilities.isLogEnabled); errors always are. i_a is the channel for the integrator's
 * ad and analytics lines, marked "[AD]:". While the debug tool has opened a writer, every printed
 * line is also appended to the day's file under files/fc_log.
 */
public class FCLog {

    private static final String TAG = "FCSDK";
    private static final String LOG_DIR = "fc_log";

    private static Writer writer;

    public static void d(String msg) {
        if (CommonCapabilities.getInstance().isLogEnabled()) {
            Log.d(TAG, String.valueOf(msg));
            write("D", msg);
        }
    }

    public static void i(String msg) {
        if (CommonCapabilities.getInstance().isLogEnabled()) {
            Log.i(TAG, String.valueOf(msg));
            write("I", msg);
        }
    }

    public static void w(String msg) {
        if (CommonCapabilities.getInstance().isLogEnabled()) {
            Log.w(TAG, String.valueOf(msg));
            write("W", msg);
        }
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
        write("E", msg);
    }

    public static void e(String msg, Throwable tr) {
        Log.e(TAG, String.valueOf(msg), tr);
        write("E", msg + "\n" + Log.getStackTraceString(tr));
    }

    public static void i_a(String msg) {
        i("[AD]:" + msg);
    }

    /**
     * Opens (appending) today's log file. A second call keeps the writer already open.
     */
    public static synchronized void initWriter(Context context) {
        if (writer != null) {
            return;
        }
        File dir = new File(context.getFilesDir(), LOG_DIR);
        dir.mkdirs();
        try {
            writer = new FileWriter(new File(dir, fileName(new Date())), true);
        } catch (IOException e) {
            Log.e(TAG, "Failed to open the log file: " + e.getMessage());
        }
    }

    public static synchronized void closeWriter() {
        if (writer != null) {
            try {
                writer.close();
            } catch (IOException e) {
                Log.e(TAG, "Failed to close the log file: " + e.getMessage());
            }
            writer = null;
        }
    }

    /**
     * Today's log file, or null when there is none.
     */
    public static File getLogFile(Context context) {
        File file = new File(new File(context.getFilesDir(), LOG_DIR), fileName(new Date()));
        return file.exists() ? file : null;
    }

    public static synchronized void flushToFile() {
        if (writer != null) {
            try {
                writer.flush();
            } catch (IOException e) {
                Log.e(TAG, "Failed to flush the log file: " + e.getMessage());
            }
        }
    }

    /**
     * Deletes the log files: all of them, or with all false every file but today's.
     */
    public static synchronized void clearFiles(Context context, boolean all) {
        File[] files = new File(context.getFilesDir(), LOG_DIR).listFiles();
        if (files == null) {
            return;
        }
        String today = fileName(new Date());
        for (File file : files) {
            if (all || !today.equals(file.getName())) {
                file.delete();
            }
        }
    }

    private static String fileName(Date date) {
        return "fcsdk_" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(date) + ".log";
    }

    private static synchronized void write(String level, String msg) {
        if (writer == null) {
            return;
        }
        try {
            writer.write(new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(new Date())
                    + " " + level + "/" + TAG + ": " + msg + "\n");
            writer.flush();
        } catch (IOException e) {
            Log.e(TAG, "Failed to write the log file: " + e.getMessage());
        }
    }
}
