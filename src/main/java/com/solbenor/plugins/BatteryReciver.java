package com.solbenor.plugins;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.unity3d.player.UnityPlayer;

/**
 * Tells Unity the battery level in percent (BatteryChangedCallback) and then whether the battery
 * is charging (BatteryStatusIsCharge, or BatteryStatusNoCharge), on every battery change.
 * A full battery still on the charger counts as charging.
 */
public class BatteryReciver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
            return;
        }
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
        boolean charging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;

        UnityPlayer.UnitySendMessage(PlatformStr.UnityObjName, PlatformStr.BatteryChangedCallback,
                String.valueOf(scale > 0 ? level * 100 / scale : 0));
        UnityPlayer.UnitySendMessage(PlatformStr.UnityObjName,
                charging ? PlatformStr.BatteryStatusIsCharge : PlatformStr.BatteryStatusNoCharge, "");
    }
}
