/*
 * Declares the calls a provider of account linking and game features must offer: setup with an
 * Activity, fetching a linking token asynchronously, achievements, leaderboards, an app-review
 * request, and a Context-based check of whether linking is possible. Failures reported through the
 * nested callbacks carry an int error code and a text description.
 */
package com.bellefen.store.common.interfaces;

import android.app.Activity;
import android.content.Context;

public interface LinkProvider {

    /**
     * Plain int codes 1 to 4, the same type as the errorCode parameter of every onFailure below;
     * they sit apart from the FCStoreError codes.
     */
    int ERROR_CODE_USER_NOT_AUTHENTICATED = 1;
    int ERROR_CODE_GET_LINKING_TOKEN_FAILED = 2;
    int ERROR_CODE_ALREADY_LINKED = 3;
    int ERROR_CODE_LINK_FAILED = 4;

    void init(Activity activity);

    void getLinkingToken(GetLinkingTokenCallback callback);

    void unlockAchievement(Activity activity, String achievementId);

    void achievementIncrement(Activity activity, String achievementId, int steps);

    void showAchievements(Activity activity, int requestCode);

    void submitScore(Activity activity, String leaderboardId, long value);

    void showLeaderboard(Activity activity, String leaderboardId, int requestCode);

    boolean linkable(Context context);

    void requestAppReview(Activity activity);

    /**
     * SignInCallback and LinkCallback have the same shape; of the three callback types, only
     * GetLinkingTokenCallback is taken by a method declared in this interface.
     */
    interface SignInCallback {
        /**
         * 请求成功
         */
        void onSuccess();

        /**
         * 请求失败
         *
         * @param errorCode
         * @param errorDesc
         */
        void onFailure(int errorCode, String errorDesc);
    }

    interface LinkCallback {
        /**
         * 请求成功
         */
        void onSuccess();

        /**
         * 请求失败
         *
         * @param errorCode
         * @param errorDesc
         */
        void onFailure(int errorCode, String errorDesc);
    }

    interface GetLinkingTokenCallback {
        /**
         * 请求成功
         */
        void onSuccess(String linkingToken);

        /**
         * 请求失败
         *
         * @param errorCode
         * @param errorDesc
         */
        void onFailure(int errorCode, String errorDesc);
    }
}
