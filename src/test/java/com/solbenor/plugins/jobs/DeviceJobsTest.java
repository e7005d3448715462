package com.solbenor.plugins.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.provider.MediaStore;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** What the game asks of the device: review, permissions, dialogs, display, screen capture, battery. */
public class DeviceJobsTest extends JobTest {

    /** In-app review: the Play review flow is requested and launched. */
    @Test
    public void reviewFlowIsLaunched() throws Exception {
        run("PlatformTool OpenAppStore com.sydelix.g23002013.android 0");
        assertTrue(ShadowLog.getLogsForTag("Unity").stream().anyMatch(l -> l.msg.equals("Launch then in-app review succ!")));
    }

    /** Permissions: the system's request, answered by the player, and the game's callback of the answer; the notification request answers Unity; settings open. */
    @Test
    public void permissionsAskTheSystemAndSettingsOpen() throws Exception {
        assertEquals("false", value("PlatformTool isOpenSpecifiedPermission android.permission.CAMERA"));
        run("PlatformTool requestPermissions android.permission.CAMERA");
        assertScreen("[permissions android.permission.CAMERA]");
        run("click Allow");
        assertEquals("true", value("PlatformTool isOpenSpecifiedPermission android.permission.CAMERA"));
        run("PlatformTool reqSpecifiedPermission android.permission.RECORD_AUDIO onDenied onGranted", "click Deny");
        assertMessage("PlatformTool onDenied ");
        run("PlatformTool reqSpecifiedPermission android.permission.RECORD_AUDIO onDenied onGranted", "click Allow");
        assertMessage("PlatformTool onGranted ");

        agree();
        run("PlatformTool PostAuthRequire", "click fcsdk_permission_default_btn_permit", "click Deny");
        assertMessage("PlatformTool PostAuthResultFromNative 0");

        run("PlatformTool openNotificationSetting");
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", host.intents.get(host.intents.size() - 1).getAction());
    }

    /** The game's dialog sends the callback of the button pressed; toast and clipboard take the text. */
    @Test
    public void dialogToastAndClipboard() throws Exception {
        run("PlatformTool showDialog Title \"Some message\" true Later Now true onLater onNow");
        assertScreen("message \"Some message\"");
        run("click Now");
        assertMessage("PlatformTool onNow ");

        run("PlatformTool showToast \"Saved\" true", "PlatformTool copyTextToClipboard ROOM-42");
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = (ClipboardManager) host.game.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("ROOM-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /** Display: brightness up to 1, the frame rates and the nearest one set, the cutout, the screen's long and short side. */
    @Test
    public void display() throws Exception {
        run("PlatformTool setScreenBrightness 0.5", "PlatformTool setScreenBrightness 2");
        assertEquals("0.5", value("PlatformTool getScreenBrightness"));
        run("PlatformTool GetFrameRate");
        assertMessage("PlatformTool GetFrameRateAndroidCallBack 60.0,90.0,120.0,");
        run("PlatformTool SetFrameRate 100");
        assertEquals(host.game.getDisplay().getMode().getModeId() + 1, host.game.getWindow().getAttributes().preferredDisplayModeId);
        assertEquals("0|0|0|0|0", value("PlatformTool GetPhoneCutoutRect"));
        assertTrue(value("PlatformTool getScreenRealSize").matches("\\{\"x\":\\d+,\"y\":\\d+}"));
    }

    /** Screenshots are listened for while asked; a screen recording the player refuses tells Unity it stopped. */
    @Test
    public void screenshotListeningAndRefusedRecording() throws Exception {
        run("PlatformTool StartScreenShotListen");
        assertFalse(shadowOf(host.game.getContentResolver()).getContentObservers(MediaStore.Images.Media.EXTERNAL_CONTENT_URI).isEmpty());
        run("PlatformTool StopScreenShotListen");
        assertTrue(shadowOf(host.game.getContentResolver()).getContentObservers(MediaStore.Images.Media.EXTERNAL_CONTENT_URI).isEmpty());

        run("PlatformTool StartScreenRecord /sdcard/record.mp4", "back");
        assertMessage("PlatformTool OnScreenRecordStop 1");
    }

    /** Battery: once registered, Unity hears the level and the charge state. */
    @Test
    public void batteryIsReported() throws Exception {
        run("PlatformTool regBatteryReceiver true");
        assertMessage("PlatformTool BatteryChangedCallback 80");
        assertMessage("PlatformTool BatteryStatusNoCharge ");
    }
}
