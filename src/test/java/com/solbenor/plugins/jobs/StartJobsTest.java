package com.solbenor.plugins.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.security.Permission;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

/** Start, init, quit and restart, the OBB check, deep links, language, app and device information. */
public class StartJobsTest extends JobTest {

    /** Start and logo removal: the Unity view under a logo, which removeLodingView takes off after the intro dialog. */
    @Test
    public void logoComesOffAfterTheIntroDialog() throws Exception {
        UnityPlayer player = (UnityPlayer) ((ViewGroup) host.game.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(1, player.getChildCount());
        assertMessage("PlatformTool getCountryLocals_callback |US");

        run("PlatformTool removeLodingView Global", "click button1");
        assertMessage("PlatformTool ReplaySplashAni ");
        assertEquals(0, player.getChildCount());
    }

    /** SDK init: it waits for the agreement, then reports success to Unity. */
    @Test
    public void initCompletesOnceTheAgreementIsAccepted() throws Exception {
        assertScreen("fcsdk_agreement_tv_title \"Terms\"");
        assertEquals("0", value("PlatformTool LCXGetIsHaveInitComplete"));
        agree();
        assertMessage("PlatformTool LCXInitSuc ");
        assertEquals("1", value("PlatformTool LCXGetInitRes"));
    }

    /** Quit leaves the question to the game (no quit reminder configured); exit ends the process. */
    @Test
    public void quitAnswersNotQuittingAndExitEndsTheProcess() throws Exception {
        agree();
        run("PlatformTool LCXShowQuit onQuit");
        assertMessage("PlatformTool onQuit 0");

        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            run("PlatformTool LCXExitGame");
            fail("the process went on");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(null);
        }
        assertTrue(host.game.isFinishing());
    }

    /** Restart: a relaunch alarm 400 ms plus the delay ahead, then the activity ends. APK install opens the installer, which reads an app file through the file provider. */
    @Test
    public void restartSetsARelaunchAlarmAndInstallOpensTheInstaller() throws Exception {
        File apk = File.createTempFile("game", ".apk");
        apk.deleteOnExit();
        assertEquals("true", value("PlatformTool installApkAtPath " + apk.getPath()));
        assertEquals("application/vnd.android.package-archive", host.intents.get(host.intents.size() - 1).getType());
        assertEquals("false", value("PlatformTool installApkAtPath " + apk.getPath() + ".missing"));
        File appFile = new File(host.game.getFilesDir(), "game.apk");
        assertTrue(appFile.createNewFile());
        assertEquals("true", value("PlatformTool installApkAtPath " + appFile.getPath()));
        Intent installer = host.intents.get(host.intents.size() - 1);
        assertEquals("content", installer.getData().getScheme());
        assertTrue((installer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        long now = System.currentTimeMillis();
        run("PlatformTool AppRestart 100");
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) host.game.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm();
        assertNotNull(alarm);
        assertEquals(AlarmManager.RTC, alarm.type);
        assertTrue(alarm.triggerAtTime - now >= 500 && alarm.triggerAtTime - now < 1500);
        assertTrue(host.game.isFinishing());
    }

    /**
     * The OBB check: this build ships no split expansion files, so the check at start lets the game
     * on; the dialog it shows when they are missing sends the player to the store. (With them
     * missing, CheckDownloadObb holds the main thread in Looper.loop, which Robolectric never leaves.)
     */
    @Test
    public void obbCheckPassesAndItsDialogSendsThePlayerToTheStore() throws Exception {
        assertEquals("false", value("PlatformTool IsObbSplitsMetaData isObbSplits activity"));
        run("PlatformTool CheckDownloadObb");
        assertEquals("[activity GameActivity]", host.screen().substring(0, host.screen().indexOf('\n')));

        run("PlatformTool ShowObbNotExitDialog");
        assertScreen("[dialog AlertDialog]");
        run("click button1");
        assertEquals("market://details?id=com.sydelix.g23002013.android",
                host.intents.get(host.intents.size() - 1).getDataString());
    }

    /** Deep link: a link opened into the running game is kept for its parameters. */
    @Test
    public void openedLinkGivesItsParameters() throws Exception {
        assertEquals("false", value("PlatformTool HaveUrlParams"));
        run("open game://open?room=42");
        assertMessage("PlatformTool OnOpenAppFromBrower ");
        assertEquals("42", value("PlatformTool GetUrlParam room"));
        run("PlatformTool ClearUrlParam");
        assertEquals("false", value("PlatformTool HaveUrlParams"));
    }

    /** Language: unset at first, then what the game stored. */
    @Test
    public void languageIsKept() throws Exception {
        assertEquals("-1", value("PlatformTool GetLang"));
        run("PlatformTool SetLang 2");
        assertEquals("2", value("PlatformTool GetLang"));
    }

    /** App and device information from the shipped config, the manifest and the device. */
    @Test
    public void appAndDeviceInformation() throws Exception {
        assertEquals("DSTORE", value("PlatformTool GetStoreType"));
        assertEquals("3.0.6", value("PlatformTool GetSdkVersion"));
        assertEquals("g23002013", value("PlatformTool GetAppInfoByKey productId"));
        assertEquals("Global", value("PlatformTool GetMetaData packRegion activity"));
        assertEquals("35", value("PlatformTool GetBuildSDKINT"));
        assertEquals("[com.sydelix.g23002013.android]", value("PlatformTool GetSimulatorInfos"));
        assertEquals("false", value("PlatformTool isAndroidOnPCPlatform"));
    }
}
