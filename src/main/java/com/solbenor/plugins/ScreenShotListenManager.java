package com.solbenor.plugins;

import android.app.Activity;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;

import java.util.Locale;

/**
 * Watches the media store for screenshots taken while listening. An image counts as a screenshot
 * when it was added after startListen and its path names a screenshot, e.g.
 * ".../Pictures/Screenshots/Screenshot_20240101-120000.png". Each path is reported once, on the
 * main thread, to the listener set at that moment. Reading other apps' images needs the media
 * read permission; without it nothing is reported.
 */
public class ScreenShotListenManager {
    private static final String TAG = "ScreenShotListen";
    private static final String[] KEYWORDS = {"screenshot", "screen_shot", "screen-shot", "screen shot",
            "screencapture", "screen_capture", "screen-capture", "screen capture", "screencap", "截屏"};
    private static final String[] COLUMNS = {MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.DATE_ADDED};

    public interface OnScreenShotListener {
        void onShot(String imagePath);
    }

    private final Activity activity;
    private OnScreenShotListener listener;
    private ContentObserver observer;
    private long startSeconds;
    private String lastPath;

    private ScreenShotListenManager(Activity activity) {
        this.activity = activity;
    }

    public static ScreenShotListenManager newInstance(Activity activity) {
        return new ScreenShotListenManager(activity);
    }

    public void setListener(OnScreenShotListener listener) {
        this.listener = listener;
    }

    /** A second start while listening only moves the start time. */
    public void startListen() {
        startSeconds = System.currentTimeMillis() / 1000;
        if (observer != null) {
            return;
        }
        observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                checkNewest();
            }
        };
        activity.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, observer);
    }

    public void stopListen() {
        if (observer != null) {
            activity.getContentResolver().unregisterContentObserver(observer);
            observer = null;
        }
    }

    private void checkNewest() {
        try (Cursor cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, COLUMNS, null, null,
                MediaStore.Images.ImageColumns.DATE_ADDED + " desc")) {
            if (cursor == null || !cursor.moveToFirst()) {
                return;
            }
            String path = cursor.getString(0);
            long dateAdded = cursor.getLong(1);
            if (path != null && dateAdded >= startSeconds && !path.equals(lastPath) && isScreenShotPath(path)) {
                lastPath = path;
                if (listener != null) {
                    listener.onShot(path);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "read media store failed: " + e);
        }
    }

    private static boolean isScreenShotPath(String path) {
        String lower = path.toLowerCase(Locale.ROOT);
        for (String keyword : KEYWORDS) {
            if (lower.contains(keyword)) {
                return true;
            }
        }
        return false;
    }
}
