package com.bellefen.fcsdk.sdk.common.domain.interfaces;

import android.app.Activity;

/**
 * A push provider. It reports messages and token changes to the listener given to init.
 */
public interface PushInterface extends BaseInterface {
    void init(Activity activity, PushListener listener);

    void stopWork(Activity activity);

    interface PushListener {
        void onMessageReceived(String from, String message, String extras);

        void onDeletedMessages();

        void onMessageSent(String msgId);

        void onSendError(String msgId, String error);

        void onDeviceTokenRefresh(String deviceToken);
    }
}
