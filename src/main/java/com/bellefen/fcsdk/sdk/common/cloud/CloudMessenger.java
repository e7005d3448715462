package com.bellefen.fcsdk.sdk.common.cloud;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.bellefen.fcsdk.sdk.common.FCLog;

/**
 * Talks to a cloud-gaming host when the game runs inside one. The host starts the game with the
 * launch extra "fc_cloud_game" set to true and exchanges JSON messages with it as broadcasts
 * within the app's package: it sends ACTION_FROM_CLOUD, the game sends ACTION_TO_CLOUD, both with
 * the text in the "message" extra. Outside a cloud host every call does nothing.
 */
public class CloudMessenger {

    public static final String EXTRA_CLOUD_GAME = "fc_cloud_game";
    public static final String EXTRA_MESSAGE = "message";
    public static final String ACTION_TO_CLOUD = "com.bellefen.fcsdk.cloud.TO_CLOUD";
    public static final String ACTION_FROM_CLOUD = "com.bellefen.fcsdk.cloud.FROM_CLOUD";

    private static final CloudMessenger INSTANCE = new CloudMessenger();

    private Context context;
    private BroadcastReceiver receiver;

    public static CloudMessenger getInstance() {
        return INSTANCE;
    }

    public boolean isCloudRunning(Activity activity) {
        Intent intent = activity.getIntent();
        return intent != null && intent.getBooleanExtra(EXTRA_CLOUD_GAME, false);
    }

    public synchronized void init(Activity activity) {
        if (!isCloudRunning(activity) || receiver != null) {
            return;
        }
        context = activity.getApplicationContext();
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                FCLog.i("Cloud message: " + intent.getStringExtra(EXTRA_MESSAGE));
            }
        };
        IntentFilter filter = new IntentFilter(ACTION_FROM_CLOUD);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
        FCLog.i("Cloud messenger started.");
    }

    public synchronized void sendMessage(String json) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(ACTION_TO_CLOUD).setPackage(context.getPackageName());
        intent.putExtra(EXTRA_MESSAGE, json);
        context.sendBroadcast(intent);
    }

    public synchronized void release() {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
            context = null;
        }
    }
}
