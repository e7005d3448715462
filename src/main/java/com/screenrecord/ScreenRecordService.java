/*
 * Records the screen by mirroring a MediaProjection onto a virtual display whose surface feeds a
 * MediaRecorder. startRecord gets the projection, configures and prepares the recorder, creates
 * the display on the recorder's surface and then starts it. The recorder field is set only after
 * start succeeds, and isRunning checks that field. stopRecord tears everything down and is reached
 * from clients, from onDestroy and from the projection's own stop callback. Its isRunning check
 * makes repeated calls harmless. Clients bind and get the service object through RecordBinder.
 */
package com.screenrecord;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.screenrecord.utils.CommonUtil;

import java.io.IOException;

/**
 * Records the screen to an MP4 file (H.264, 30 frames a second, no sound) with the size, bit rate
 * and path in CommonUtil. Capturing needs the user's grant and, from Android 10 on, this service
 * in the foreground, which shows a notification while recording.
 */
public class ScreenRecordService extends Service {
    private static final String TAG = "ScreenRecordService";
    private static final String CHANNEL_ID = "screen_record";

    private MediaProjection projection;
    private MediaRecorder recorder;
    private VirtualDisplay display;

    /**
     * Local binder: it hands back this service object itself, so it works only for clients in the
     * same process.
     */
    public class RecordBinder extends Binder {
        public ScreenRecordService getRecordService() {
            return ScreenRecordService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new RecordBinder();
    }

    @Override
    public void onDestroy() {
        stopRecord();
        super.onDestroy();
    }

    public boolean isRunning() {
        return recorder != null;
    }

    /** resultCode and data are the user's answer to the screen capture request. */
    public void startRecord(int resultCode, Intent data) throws IOException {
        // Because recorder is set only after a successful start, a second call during a recording
        // returns without touching the projection.
        if (isRunning()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // From Android 10, a media projection is granted only to a foreground service of the
            // media projection type, so this call must come before getMediaProjection.
            startForeground(1, notification(), ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
        }
        MediaProjectionManager manager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        projection = manager.getMediaProjection(resultCode, data);
        // If the system or the user ends the capture, onStop runs on the main thread and finishes
        // the file through stopRecord.
        projection.registerCallback(new MediaProjection.Callback() {
            @Override
            public void onStop() {
                stopRecord();
            }
        }, new Handler(Looper.getMainLooper()));

        MediaRecorder r = new MediaRecorder();
        try {
            // MediaRecorder needs this order: source, then output format, then file, size and
            // encoder settings, then prepare. Calling them out of order throws
            // IllegalStateException.
            r.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            r.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            r.setOutputFile(CommonUtil.getSavePath());
            r.setVideoSize(CommonUtil.getVideoWidth(), CommonUtil.getVideoHeight());
            r.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            r.setVideoEncodingBitRate(CommonUtil.getBitRate());
            r.setVideoFrameRate(30);
            r.prepare();
            // The display uses the recorder's own width and height and renders straight into the
            // recorder's input surface, which exists only after prepare.
            display = projection.createVirtualDisplay(TAG, CommonUtil.getVideoWidth(), CommonUtil.getVideoHeight(),
                    CommonUtil.getScreenDpi(), DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, r.getSurface(), null, null);
            r.start();
            // This is stored last so that isRunning stays false if any step above throws.
            recorder = r;
        } catch (IOException | RuntimeException e) {
            // Nothing is recording: give back the recorder, the capture and the foreground.
            r.release();
            // Only a display that was actually created is released.
            if (display != null) {
                display.release();
            }
            projection.stop();
            stopForeground(true);
            // The exception reaches the caller after the cleanup, so ScreenUtil.setUpData sees the
            // failure.
            throw e;
        }
    }

    /** Stops and finishes the file; a recording too short to hold a frame leaves no usable file. */
    public void stopRecord() {
        if (!isRunning()) {
            return;
        }
        try {
            // stop throws a RuntimeException when no frame was written. It is logged here so that
            // release and the rest of the teardown still run.
            recorder.stop();
        } catch (RuntimeException e) {
            Log.e(TAG, "stop recording failed: " + e);
        }
        recorder.release();
        // This is cleared before projection.stop, whose onStop callback calls stopRecord again and
        // then finds nothing running.
        recorder = null;
        display.release();
        projection.stop();
        stopForeground(true);
    }

    /**
     * This is only reached on Android 10 and later, where notification channels exist; re-creating
     * a channel with the same id is allowed on each recording.
     */
    private Notification notification() {
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Screen recording", NotificationManager.IMPORTANCE_LOW));
        return new Notification.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.presence_video_online)
                .setContentTitle("Screen recording")
                .build();
    }
}
