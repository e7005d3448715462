/*
 * Handles Firebase Cloud Messaging callbacks and turns each into a broadcast limited to this app's
 * package. The FirebaseMessageReceiver registered by FirebasePushProvider forwards these
 * broadcasts to the push listener. Data messages take one of two paths: in the foreground they are
 * broadcast; otherwise they are shown as a status bar notification and stored through DBHelper
 * under the same id. The helper is created in onCreate and created again on demand if it is
 * missing.
 */
package com.bellefen.fcsdk.push.firebase;

import android.content.Intent;

import com.bellefen.fcsdk.push.firebase.utils.DBHelper;
import com.bellefen.fcsdk.push.firebase.utils.Utils;
import com.bellefen.fcsdk.sdk.common.FCLog;
import com.bellefen.fcsdk.sdk.common.utils.AppUtil;
import com.bellefen.fcsdk.sdk.common.utils.NotificationUtils;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class FCFirebaseMessagingService extends FirebaseMessagingService {
    private DBHelper dbHelper;

    @Override
    public void onNewToken(String token) {
        FCLog.d("onNewToken");
        // The new token is not put in the intent; on this action the receiver fetches the current
        // token from FirebaseMessaging itself.
        Intent it = new Intent();
        // setPackage keeps the broadcast inside this app, which matches the receiver being
        // registered as not exported.
        it.setPackage(this.getPackageName());
        it.setAction(FirebaseMessageReceiver.GCM_ACTION_TOKEN_REFRESH);
        this.sendBroadcast(it);
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
        FCLog.d("onDeletedMessages");
        Intent it = new Intent();
        it.setPackage(this.getPackageName());
        it.setAction(FirebaseMessageReceiver.GCM_ACTION_DELETED_MESSAGE);
        this.sendBroadcast(it);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        FCLog.i("onMessageReceived");
        // Check if message contains a data payload.
        Map<String, String> dataMap = remoteMessage.getData();
        // Messages with an empty data map are ignored. Only the extras and message keys are read,
        // and either may be null.
        if (dataMap.size() > 0) {
            String from = remoteMessage.getFrom();
            String extras = dataMap.get("extras");
            String message = dataMap.get("message");
            FCLog.d("From: " + from);
            FCLog.d("Extras: " + extras);
            FCLog.d("Message: " + message);

            if (AppUtil.isAppForeground()) {
                Intent it = new Intent();
                it.setPackage(getPackageName());
                it.setAction(FirebaseMessageReceiver.GCM_ACTION_MESSAGE_RECEIVED);
                it.putExtra(FirebaseMessageReceiver.EXTRA_KEY_FROM, from);
                it.putExtra(FirebaseMessageReceiver.EXTRA_KEY_EXTRAS, extras);
                it.putExtra(FirebaseMessageReceiver.EXTRA_KEY_MESSAGE, message);
                sendBroadcast(it);
            } else {
                // The random id serves both as the notification id and as the database key, so the
                // stored row matches the notification it came with.
                int notifyId = Utils.genRandomInt(1, Integer.MAX_VALUE);
                showStatusBarNotification(notifyId, message, extras);
                if (dbHelper == null) {
                    dbHelper = new DBHelper(getApplicationContext());
                }
                dbHelper.insert(notifyId, message, extras);
            }
        }
    }

    @Override
    public void onMessageSent(String msgId) {
        super.onMessageSent(msgId);
        FCLog.d("onMessageSent msgId: " + msgId);
        Intent it = new Intent();
        it.setPackage(this.getPackageName());
        it.setAction(FirebaseMessageReceiver.GCM_ACTION_MESSAGE_SENT);
        it.putExtra(FirebaseMessageReceiver.EXTRA_KEY_MSG_ID, msgId);
        this.sendBroadcast(it);
    }

    @Override
    public void onSendError(String msgId, Exception error) {
        super.onSendError(msgId, error);
        FCLog.e("onSendError msgId: " + msgId + " error: " + error.getMessage());
        Intent it = new Intent();
        it.setPackage(this.getPackageName());
        it.setAction(FirebaseMessageReceiver.GCM_ACTION_SENT_ERROR);
        it.putExtra(FirebaseMessageReceiver.EXTRA_KEY_MSG_ID, msgId);
        // The receiver reads the error as a string, so its message is put, not the Exception.
        it.putExtra(FirebaseMessageReceiver.EXTRA_KEY_ERROR, error.getMessage());
        this.sendBroadcast(it);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        FCLog.d("onCreate");

        dbHelper = new DBHelper(getApplicationContext());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FCLog.d("onDestroy");
    }

    /**
     * Posts msg as the notification text under notifyId, through NotificationUtils with the
     * application context.
     */
    private void showStatusBarNotification(int notifyId, String msg, String extra) {
        FCLog.d("showStatusBarNotification notificationId:" + notifyId + " message:" + msg);
        NotificationUtils.sendNotification(getApplicationContext(), notifyId, msg);
    }


}
