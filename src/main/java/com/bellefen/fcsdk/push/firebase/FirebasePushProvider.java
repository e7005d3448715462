/*
 * Connects Firebase push to the SDK's PushInterface. init keeps the listener and registers a
 * FirebaseMessageReceiver for the five push actions. It then broadcasts a token refresh, so the
 * listener gets the current token through onDeviceTokenRefresh. onDestroy and stopWork unregister
 * the receiver, and the other lifecycle hooks do nothing beyond logging.
 */
package com.bellefen.fcsdk.push.firebase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;

import com.bellefen.fcsdk.sdk.common.FCLog;
import com.bellefen.fcsdk.sdk.common.domain.interfaces.PushInterface;

public class FirebasePushProvider implements PushInterface {

    private PushListener mListener;
    private FirebaseMessageReceiver mMessageReceiver;

    @Override
    public void init(Activity activity, PushListener listener) {
        FCLog.i("Init Firebase push.");
        mListener = listener;
        // Registration must come before the broadcast below, or the token-refresh broadcast would
        // find no receiver.
        registerMessageReceiver(activity);
        Intent intent = new Intent();
        intent.setPackage(activity.getPackageName());
        intent.setAction(FirebaseMessageReceiver.GCM_ACTION_TOKEN_REFRESH);
        activity.sendBroadcast(intent);
        FCLog.i("Firebase push init done.");
    }

    @Override
    public void onCreate(Activity activity) {
        FCLog.d("onCreate");
    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {
        FCLog.d("onResume");
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void onDestroy(Activity activity) {
        FCLog.d("onDestroy");
        unregisterMessageReceiver(activity);
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {

    }

    /**
     * stopWork and onDestroy both go through unregisterMessageReceiver, so whichever runs second
     * finds no receiver and does nothing.
     */
    @Override
    public void stopWork(Activity activity) {
        unregisterMessageReceiver(activity);
    }

    public void registerMessageReceiver(Activity activity) {
        // The receiver captures mListener at this point, so init sets the listener first; a later
        // change to mListener does not reach this receiver.
        mMessageReceiver = new FirebaseMessageReceiver(mListener);
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(FirebaseMessageReceiver.GCM_ACTION_TOKEN_REFRESH);
        intentFilter.addAction(FirebaseMessageReceiver.GCM_ACTION_DELETED_MESSAGE);
        intentFilter.addAction(FirebaseMessageReceiver.GCM_ACTION_SENT_ERROR);
        intentFilter.addAction(FirebaseMessageReceiver.GCM_ACTION_MESSAGE_SENT);
        intentFilter.addAction(FirebaseMessageReceiver.GCM_ACTION_MESSAGE_RECEIVED);
        // On API 33 and later the receiver is registered as not exported, so broadcasts from other
        // apps are not delivered to it; the senders address this app's own package.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(mMessageReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(mMessageReceiver, intentFilter);
        }
    }

    private void unregisterMessageReceiver(Context context) {
        if (mMessageReceiver != null) {
            context.unregisterReceiver(mMessageReceiver);
            // Avoid unregistering the same receiver twice
            mMessageReceiver = null;
        }
    }

}
