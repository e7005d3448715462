package com.screenrecord;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;

/**
 * Runs a screen recording: startScreenRecord asks the user for screen capture, setUpData starts
 * recording with the granted result, stopScreenRecord stops and saves it. The service comes from
 * the host activity's binding; until it is bound nothing records.
 */
public class ScreenUtil {
    private static ScreenRecordService service;

    public static void setScreenService(ScreenRecordService recordService) {
        service = recordService;
    }

    /** The result comes back to the activity's onActivityResult with requestCode. */
    public static void startScreenRecord(Activity activity, int requestCode) {
        MediaProjectionManager manager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        activity.startActivityForResult(manager.createScreenCaptureIntent(), requestCode);
    }

    public static void setUpData(int resultCode, Intent data) throws Exception {
        if (service == null) {
            throw new IllegalStateException("screen record service not bound");
        }
        service.startRecord(resultCode, data);
    }

    public static void stopScreenRecord(Activity activity) {
        if (service != null) {
            service.stopRecord();
        }
    }
}
