package com.bellefen.fcsdk.sdk.internal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.bellefen.fcsdk.sdk.FCSDKUpdater;
import com.bellefen.fcsdk.sdk.common.db.DBFetcher;
import com.bellefen.fcsdk.sdk.internal.core.extras.notification.receiver.AlarmReceiver;
import com.bellefen.fcsdk.sdk.internal.core.extras.update.DownloadService;
import com.bellefen.fcsdk.sdk.internal.repository.entities.notification.LocalNotificationEntity;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * An update that cannot be skipped offers no way past it; the update download writes the whole
 * package to its target path; a local notification's alarm
 * fires at its time and posts it, and a one-off notification is then forgotten.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadAndNotificationTest {
    private Activity activity;

    @Before
    public void start() throws Exception {
        activity = ScreenTestSupport.startActivity();
    }

    @Test
    public void anUpdateThatCannotBeSkippedOffersNoWayPast() {
        UpdateDialog.instance = null;
        new FCSDKUpdater(activity, "https://store.invalid/game", 2, "", "A new version is out", false).showDefault();
        ScreenTestSupport.idle();
        UpdateDialog dialog = UpdateDialog.instance;
        assertTrue(dialog.isShowing());
        assertEquals("A new version is out", dialog.contentView.getText().toString());
        assertEquals(View.VISIBLE, dialog.positiveButton.getVisibility());
        assertEquals(View.GONE, dialog.negativeButton.getVisibility());
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        UpdateDialog.instance = null;
    }

    @Test
    public void theDownloadServiceWritesTheWholePackage() throws Exception {
        download(0);
    }

    @Test
    public void aResumedDownloadAnsweredWithTheWholeFileWritesItOnce() throws Exception {
        download(3000);
    }

    private void download(int bytesOnDisk) throws Exception {
        byte[] apk = new byte[8 * 1024];
        Arrays.fill(apk, (byte) 7);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/game.apk", exchange -> {
            exchange.sendResponseHeaders(200, apk.length);
            exchange.getResponseBody().write(apk);
            exchange.close();
        });
        server.start();
        try {
            File target = new File(activity.getCacheDir(), "download/game.apk");
            if (bytesOnDisk > 0) {
                target.getParentFile().mkdirs();
                Files.write(target.toPath(), Arrays.copyOf(apk, bytesOnDisk));
            }
            Intent intent = new Intent(activity, DownloadService.class)
                    .putExtra("download_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/game.apk")
                    .putExtra("target_path", target.getAbsolutePath());
            Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
            for (int i = 0; i < 100 && !(target.length() == apk.length && shadowOf(notifications()).getAllNotifications().isEmpty()); i++) {
                Thread.sleep(50);
                ScreenTestSupport.idle();
            }
            assertArrayEquals(apk, Files.readAllBytes(target.toPath()));
            assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void aOneOffNotificationFiresAtItsTimeAndIsThenForgotten() {
        LocalNotificationEntity entity = new LocalNotificationEntity();
        entity.setId(42);
        entity.setTitle("Energy is full");
        entity.setBody("Come back and play");
        entity.setIconResId(android.R.drawable.ic_dialog_info);
        entity.setRepeat(0);
        entity.setHour(20);
        entity.setMinute(30);
        entity.setDelay(1);
        DBFetcher.insert(entity);
        new AlarmScheduler(activity).scheduleDaily(entity);

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        Calendar at = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(20, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis() + 60 * 60 * 1000L);

        new AlarmReceiver().onReceive(activity, new Intent(AlarmScheduler.ACTION).putExtra("id", 42));
        Notification posted = shadowOf(notifications()).getNotification(42);
        assertEquals("Energy is full", shadowOf(posted).getContentTitle().toString());
        assertNull(DBFetcher.query(LocalNotificationEntity.class, 42));
    }

    private NotificationManager notifications() {
        return (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
