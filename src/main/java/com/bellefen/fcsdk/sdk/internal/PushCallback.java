package com.bellefen.fcsdk.sdk.internal;

import com.bellefen.fcsdk.sdk.common.FCLog;
import com.bellefen.fcsdk.sdk.common.domain.interfaces.PushInterface;

/**
 * Listener given to the push provider: messages go to the app's event handler, and a refreshed
 * device token is kept for registration after sign-in.
 */
public final class PushCallback implements PushInterface.PushListener {
    @Override
    public void onMessageReceived(String from, String message, String extras) {
        FCLog.i("Received message from " + from + ": " + message + " extras:" + extras);
        EventHandlerProxy.instance.onRemoteMessage(message, extras);
    }

    @Override
    public void onDeletedMessages() {
    }

    @Override
    public void onMessageSent(String msgId) {
    }

    @Override
    public void onSendError(String msgId, String error) {
    }

    @Override
    public void onDeviceTokenRefresh(String deviceToken) {
        FCLog.i("Push device token refreshed.");
        SessionManager.getInstance().pushToken = deviceToken;
    }
}
