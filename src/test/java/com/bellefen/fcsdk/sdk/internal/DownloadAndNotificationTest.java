/*
 * Runs four update and notification flows on one Robolectric activity. Update dialogs are built
 * through FCSDKUpdater, and their static UpdateDialog.instance is reset around each test.
 * Downloads go through DownloadService against a local HttpServer. One install test wires
 * ApkUpdater.downloadTask so that the service reports back to an ApkUpdater. Notifications are
 * scheduled with AlarmScheduler, fired by calling AlarmReceiver directly and checked in
 * NotificationManager and DBFetcher. Times are read in GMT+8.
 */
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
import android.net.ConnectivityManager;
import android.view.View;

import com.bellefen.fcsdk.sdk.FCSDKUpdater;
import com.bellefen.fcsdk.sdk.common.db.DBFetcher;
import com.bellefen.fcsdk.sdk.internal.core.extras.notification.receiver.AlarmReceiver;
import com.bellefen.fcsdk.sdk.internal.core.extras.update.DownloadService;
import com.bellefen.fcsdk.sdk.internal.repository.entities.notification.LocalNotificationEntity;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

/**
 * An update that cannot be skipped offers no way past it, and offers its buttons again when the
 * package's size can't be had; the update download writes the whole package to its target path
 * and installs it only once whole; a local notification's alarm fires at its time (today in
 * GMT+8) and posts it, and a one-off notification is then forgotten.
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
        // With these arguments the dialog shows only the positive button, and pressing back does
        // not close it.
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
    public void aFailedSizeLookupGivesTheUpdateButtonsBack() throws Exception {
        UpdateDialog.instance = null;
        // The address is one where the size lookup is expected to fail, which sends the dialog
        // down its recovery path.
        new FCSDKUpdater(activity, "http://127.0.0.1:9/game.apk", 1, "0", "A new version is out", false).showDefault();
        ScreenTestSupport.idle();
        UpdateDialog dialog = UpdateDialog.instance;
        // Starting the update hides the buttons while the size lookup runs.
        dialog.positiveButton.performClick();
        assertEquals(View.GONE, dialog.buttonParent.getVisibility());
        // Calls every registered network callback as if a network had come up, which triggers the
        // next step after the failed lookup.
        for (ConnectivityManager.NetworkCallback callback : shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkCallbacks()) {
            callback.onAvailable(null);
        }
        // Polls for up to about 5 s (100 rounds of 50 ms) until the buttons are offered again.
        for (int i = 0; i < 100 && dialog.buttonParent.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            ScreenTestSupport.idle();
        }
        assertEquals(View.VISIBLE, dialog.buttonParent.getVisibility());
        assertEquals(View.GONE, dialog.progressBarParent.getVisibility());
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

    /**
     * bytesOnDisk simulates a partial earlier download. The server ignores Range and always
     * answers 200 with all 8192 bytes, so the service has to replace the file and not append to
     * it: appending to 3000 existing bytes would give 11192 and fail the byte comparison.
     */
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
            // Waits until the file has the full length and the service has removed its progress
            // notification.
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

    /** 8 KiB and 500 bytes: the last part comes later, and the package is checked and installed only once it is in. */
    @Test
    public void aPackageEndingInAPartKiBIsInstalledOnlyWhenWhole() throws Exception {
        // 8692 bytes, so the last 500 bytes fall after an 8 KiB boundary.
        byte[] apk = new byte[8 * 1024 + 500];
        Arrays.fill(apk, (byte) 7);
        CountDownLatch lastPart = new CountDownLatch(1);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/game.apk", exchange -> {
            exchange.sendResponseHeaders(200, apk.length);
            exchange.getResponseBody().write(apk, 0, 8 * 1024);
            exchange.getResponseBody().flush();
            // A request carrying a Range header pauses after the first 8 KiB until lastPart is
            // released or 5 s pass; other requests get the whole body at once.
            if (exchange.getRequestHeaders().containsKey("Range")) {
                try {
                    lastPart.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            exchange.getResponseBody().write(apk, 8 * 1024, 500);
            exchange.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/game.apk";
        // BigInteger drops leading zeros, so the %032x format pads the digest back to the 32 hex
        // digits an MD5 string has.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(apk)));
        ApkUpdater updater = new ApkUpdater(activity, url, 1, md5, "", true);
        // Lets the download report back to this ApkUpdater, which checks the MD5 and starts the
        // install.
        ApkUpdater.downloadTask = new ProviderHolder(updater);
        try {
            File target = new File(updater.apkPath);
            Robolectric.buildService(DownloadService.class, new Intent(activity, DownloadService.class)
                    .putExtra("download_url", url).putExtra("target_path", target.getAbsolutePath())).create().startCommand(0, 1);
            for (int i = 0; i < 100 && target.length() < 8 * 1024; i++) {
                Thread.sleep(50);
            }
            // A few looper rounds run while the tail is held back, so a check or install started
            // too early would show up here.
            for (int i = 0; i < 5; i++) {
                Thread.sleep(50);
                ScreenTestSupport.idle();
            }
            lastPart.countDown();
            String installerType = null;
            for (int i = 0; i < 100 && installerType == null; i++) {
                Thread.sleep(50);
                ScreenTestSupport.idle();
                // Drains every started activity and keeps the last one with a MIME type, which is
                // the installer intent.
                for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
                    installerType = started.getType() != null ? started.getType() : installerType;
                }
            }
            // No toast means the MD5 check raised no error.
            assertNull(ShadowToast.getTextOfLatestToast());
            assertEquals("application/vnd.android.package-archive", installerType);
            assertArrayEquals(apk, Files.readAllBytes(target.toPath()));
        } finally {
            ApkUpdater.downloadTask = null;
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
        // A repeat value of 0 makes this a one-off notification, which the receiver deletes after
        // posting.
        entity.setRepeat(0);
        entity.setHour(20);
        entity.setMinute(30);
        entity.setDelay(1);
        DBFetcher.insert(entity);
        new AlarmScheduler(activity).scheduleDaily(entity);

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // The trigger is read in GMT+8 because the notification hour and minute are meant in that
        // zone.
        Calendar at = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(20, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis() + 60 * 60 * 1000L);

        // The receiver is called directly with the entity's id, instead of waiting for the alarm
        // to fire.
        new AlarmReceiver().onReceive(activity, new Intent(AlarmScheduler.ACTION).putExtra("id", 42));
        Notification posted = shadowOf(notifications()).getNotification(42);
        assertEquals("Energy is full", shadowOf(posted).getContentTitle().toString());
        assertNull(DBFetcher.query(LocalNotificationEntity.class, 42));
    }

    /** Today in GMT+8 stays the day, whatever day it is in the device's zone. */
    @Test
    public void theNotificationDayIsTodayInGmt8InAZoneOnAnotherDay() {
        TimeZone deviceZone = TimeZone.getDefault();
        Calendar today = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        // Picks a zone that is on another date than GMT+8. At 10:00 in GMT+8 it is 14:00 the day
        // before in GMT-12; at 21:00 in GMT+8 it is 03:00 the next day in GMT+14.
        TimeZone.setDefault(TimeZone.getTimeZone(today.get(Calendar.HOUR_OF_DAY) < 20 ? "GMT-12" : "GMT+14"));
        try {
            Calendar at = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
            at.setTimeInMillis(AndroidUtils.getGmt8Calendar(20, 30).getTimeInMillis());
            assertEquals(today.get(Calendar.DAY_OF_YEAR), at.get(Calendar.DAY_OF_YEAR));
            assertEquals(20, at.get(Calendar.HOUR_OF_DAY));
        } finally {
            // The default zone belongs to the whole JVM, so it is restored even if an assertion
            // fails.
            TimeZone.setDefault(deviceZone);
        }
    }

    private NotificationManager notifications() {
        return (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
