/*
 * Maps each broadcast action to one call on the push listener, passing along the string extras the
 * senders put in the intent. Every action except token refresh is forwarded at once. Token refresh
 * starts an asynchronous token fetch and reports only a successful, non-null result.
 */
package com.bellefen.fcsdk.push.firebase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bellefen.fcsdk.sdk.common.FCLog;
import com.bellefen.fcsdk.sdk.common.domain.interfaces.PushInterface;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

/**
 * Receives broadcasts from FCFirebaseMessagingService and FirebasePushProvider and forwards them
 * to the PushListener. The action strings and extra keys must match what those senders put in the
 * intent.
 */
public class FirebaseMessageReceiver extends BroadcastReceiver {
    /**
     * Extra keys read in onReceive; a missing extra reads as null and is passed on as null.
     */
    public static final String EXTRA_KEY_MSG_ID = "extra_msg_id";
    public static final String EXTRA_KEY_ERROR = "extra_error";
    public static final String EXTRA_KEY_FROM = "extra_from";
    public static final String EXTRA_KEY_EXTRAS = "extra_extras";
    public static final String EXTRA_KEY_MESSAGE = "extra_message";

    /**
     * Action names for the intent filter that FirebasePushProvider registers. A new action needs
     * an entry there, a sender and a case in onReceive.
     */
    public static final String GCM_ACTION_TOKEN_REFRESH = "lcx.gcm.action.token_refresh";
    public static final String GCM_ACTION_DELETED_MESSAGE = "lcx.gcm.action.deleted_message";
    public static final String GCM_ACTION_SENT_ERROR = "lcx.gcm.action.sent_error";
    public static final String GCM_ACTION_MESSAGE_RECEIVED = "lcx.gcm.action.message_received";
    public static final String GCM_ACTION_MESSAGE_SENT = "lcx.gcm.action.message_sent";

    private final PushInterface.PushListener listener;

    public FirebaseMessageReceiver(PushInterface.PushListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        final String action = intent.getAction();
        FCLog.d("onReceive " + action);
        // With no listener there is nothing to forward to, so the broadcast is dropped.
        if (action == null || listener == null) {
            //ignore
            return;
        }
        switch (action) {
            case GCM_ACTION_TOKEN_REFRESH:
                // The Firebase app is initialised first, because FirebaseMessaging.getInstance()
                // needs a default FirebaseApp to exist.
                FirebaseInitHelper.initFirebaseApp(context);
                FirebaseMessaging.getInstance().getToken()
                        .addOnCompleteListener(new OnCompleteListener<String>() {
                            @Override
                            public void onComplete(Task<String> task) {
                                // A failed fetch is only logged; the listener hears nothing.
                                if (!task.isSuccessful()) {
                                    FCLog.e("Fetching FCM registration token failed: " + task.getException());
                                    return;
                                }
                                // Get new FCM registration token
                                String fcmToken = task.getResult();
                                if (fcmToken != null) {
                                    FCLog.d("Token refreshed");
                                    listener.onDeviceTokenRefresh(fcmToken);
                                }
                            }
                        });
                break;
            case GCM_ACTION_SENT_ERROR:
                String msgId = intent.getStringExtra(EXTRA_KEY_MSG_ID);
                String error = intent.getStringExtra(EXTRA_KEY_ERROR);
                listener.onSendError(msgId, error);
                break;
            case GCM_ACTION_MESSAGE_SENT:
                String msgIdSent = intent.getStringExtra(EXTRA_KEY_MSG_ID);
                listener.onMessageSent(msgIdSent);
                break;
            case GCM_ACTION_DELETED_MESSAGE:
                listener.onDeletedMessages();
                break;

            case GCM_ACTION_MESSAGE_RECEIVED:
                String from = intent.getStringExtra(EXTRA_KEY_FROM);
                String extras = intent.getStringExtra(EXTRA_KEY_EXTRAS);
                String message = intent.getStringExtra(EXTRA_KEY_MESSAGE);
                // The listener takes message before extras, so keep this argument order when
                // changing the call.
                listener.onMessageReceived(from, message, extras);
                break;
            // Actions outside the five constants are ignored.
            default:
                break;
        }
    }


}
