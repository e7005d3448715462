/*
 * Feeds BatteryReciver three battery-changed intents and checks the messages it sends to Unity,
 * recorded in UnityPlayer.messages. Each intent yields two messages: the level as a percentage,
 * then the charge state.
 */
package com.solbenor.plugins;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.BatteryManager;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BatteryReciverTest {

    private static Intent battery(int level, int scale, int status) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, scale)
                .putExtra(BatteryManager.EXTRA_STATUS, status);
    }

    @Test
    public void tellsUnityLevelInPercentAndChargeState() {
        // messages is static, so it is cleared to keep earlier tests' messages out of the list.
        UnityPlayer.messages.clear();
        BatteryReciver receiver = new BatteryReciver();
        receiver.onReceive(RuntimeEnvironment.getApplication(), battery(45, 100, BatteryManager.BATTERY_STATUS_CHARGING));
        receiver.onReceive(RuntimeEnvironment.getApplication(), battery(100, 100, BatteryManager.BATTERY_STATUS_FULL));
        // Level 1 of scale 2 is reported as 50, so the level is scaled to a percentage. The
        // expected list also shows that a full battery counts as charging.
        receiver.onReceive(RuntimeEnvironment.getApplication(), battery(1, 2, BatteryManager.BATTERY_STATUS_DISCHARGING));

        assertEquals(Arrays.asList(
                "PlatformTool BatteryChangedCallback 45", "PlatformTool BatteryStatusIsCharge ",
                "PlatformTool BatteryChangedCallback 100", "PlatformTool BatteryStatusIsCharge ",
                "PlatformTool BatteryChangedCallback 50", "PlatformTool BatteryStatusNoCharge "),
                UnityPlayer.messages);
    }
}
