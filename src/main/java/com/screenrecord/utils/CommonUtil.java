package com.screenrecord.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * What a screen recording needs: the screen's density, the video size (the screen's by default)
 * and bit rate, and the file to save to.
 */
public class CommonUtil {
    private static int screenDpi;
    private static int videoWidth;
    private static int videoHeight;
    /** Bits per second for each pixel of the video size. */
    private static float bitRatePerPixel = 5f;
    private static String savePath;

    /** Reads the screen metrics; it changes nothing. */
    public static void init(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        screenDpi = metrics.densityDpi;
        videoWidth = metrics.widthPixels;
        videoHeight = metrics.heightPixels;
    }

    /** The video file the next recording writes. */
    public static void setmSavePath(String path) {
        savePath = path;
    }

    /** The video size, and its bit rate as bits per second per pixel (width * height * bufferrate). */
    public static void setQuality(int width, int height, float bufferrate) {
        videoWidth = width;
        videoHeight = height;
        bitRatePerPixel = bufferrate;
    }

    public static int getScreenDpi() {
        return screenDpi;
    }

    public static int getVideoWidth() {
        return videoWidth;
    }

    public static int getVideoHeight() {
        return videoHeight;
    }

    public static int getBitRate() {
        return (int) (videoWidth * videoHeight * bitRatePerPixel);
    }

    public static String getSavePath() {
        return savePath;
    }
}
