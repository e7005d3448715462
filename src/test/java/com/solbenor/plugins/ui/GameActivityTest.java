package com.solbenor.plugins.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.ViewGroup;

import com.bellefen.fcsdk.server.StandInServer;
import com.bellefen.fcsdk.server.StandInSetting;
import com.screenrecord.ScreenRecordService;
import com.solbenor.plugins.PlatformTool;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    /** The start: the Unity view under a logo, which Unity's removeLodingView takes off after the intro dialog. */
    @Test
    public void startsUnderLogoAndReplaysSplashOnceLoadingViewIsRemoved() throws Exception {
        StandInServer server = StandInServer.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            StandInSetting.pointSdkAt(server, app);
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ScreenRecordService.class),
                    new ScreenRecordService().new RecordBinder());
            UnityPlayer.messages.clear();

            GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            UnityPlayer player = (UnityPlayer) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
            assertEquals(1, player.getChildCount());

            PlatformTool.getInstance().removeLodingView("Global");
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals(0, player.getChildCount());
            assertTrue(UnityPlayer.messages.contains("PlatformTool ReplaySplashAni "));
        } finally {
            server.stop();
        }
    }
}
