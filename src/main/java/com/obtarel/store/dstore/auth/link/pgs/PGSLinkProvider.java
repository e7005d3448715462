/*
 * Links the store account to Google Play Games Services and exposes its achievements. init must
 * run first: it keeps the activity, reads the OAuth web client id from resources and initializes
 * the Play Games SDK. getLinkingToken and showAchievements both first ask the sign-in client
 * whether the player is authenticated. They then either proceed, or respectively report a failure
 * code or start sign-in. The sign-in and achievements clients are created lazily on first use and
 * reused afterwards.
 */
package com.obtarel.store.dstore.auth.link.pgs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.obtarel.lcx.sdk.common.LCXResources;
import com.obtarel.store.common.interfaces.LinkProvider;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

public class PGSLinkProvider implements LinkProvider {

    private Activity mActivity;
    private String mOAuthWebClientId;
    private GamesSignInClient mGamesSignInClient;
    private AchievementsClient mAchievementsClient;

    @Override
    public void init(Activity activity) {
        mActivity = activity;
        LCXResources R = LCXResources.getInstance(activity);
        mOAuthWebClientId  = R.getString("pgs_oauth_web_client_id");

        // The SDK is initialized here, before any Play Games client is created by later calls.
        PlayGamesSdk.initialize(activity);
    }

    @Override
    public boolean linkable(Context context) {
        return true;
    }

    @Override
    public void getLinkingToken(final GetLinkingTokenCallback callback) {

        getGamesSignInClient().isAuthenticated()
            .addOnCompleteListener(new OnCompleteListener<AuthenticationResult>() {
                @Override
                public void onComplete(Task<AuthenticationResult> task) {
                    // A failed authentication check counts as not authenticated, so getResult is
                    // only read after a successful task.
                    boolean isAuthenticated =
                            (task.isSuccessful() && task.getResult().isAuthenticated());

                     if (isAuthenticated) {
                        // Continue with Play Games Services
                        getGamesSignInClient().requestServerSideAccess(mOAuthWebClientId, true).addOnCompleteListener(new OnCompleteListener<String>() {
                            @Override
                            public void onComplete(Task<String> task) {
                                if (task.isSuccessful()) {
                                    String serverAuthToken = task.getResult();
                                    callback.onSuccess(serverAuthToken);
                                } else {
                                    // handle the error.
                                    callback.onFailure(2,"failed to get server side access.");
                                }
                            }
                        });
                    } else {
                        callback.onFailure(1,"user has not authenticated");
                    }

                }
            });
    }


    /**
     * Built on first use from the activity given to init, so init must already have run for
     * mActivity to be set.
     */
    private com.google.android.gms.games.GamesSignInClient getGamesSignInClient() {
        if (mGamesSignInClient == null) {
            mGamesSignInClient = PlayGames.getGamesSignInClient(mActivity);
        }
        return mGamesSignInClient;
    }

    /**
     * Cached on first call, so once the client exists, the activity passed on later calls is not
     * used.
     */
    private AchievementsClient getAchievementsClient(Activity activity) {
        if (mAchievementsClient == null) {
            mAchievementsClient = PlayGames.getAchievementsClient(activity);
        }
        return mAchievementsClient;
    }

    @Override
    public void showAchievements(final Activity activity, final int requestCode) {

        getGamesSignInClient().isAuthenticated()
            .addOnCompleteListener(new OnCompleteListener<AuthenticationResult>() {
                @Override
                public void onComplete(Task<AuthenticationResult> task) {
                    boolean isAuthenticated =
                            (task.isSuccessful() && task.getResult().isAuthenticated());

                    if (isAuthenticated) {
                        getAchievementsClient(activity).getAchievementsIntent()
                            .addOnSuccessListener(new OnSuccessListener<Intent>() {
                                @Override
                                public void onSuccess(Intent intent) {
                                    // Started for result with the caller's request code, so the
                                    // outcome returns to that activity's onActivityResult.
                                    activity.startActivityForResult(intent, requestCode);
                                }
                            });

                    } else {

                        // With no signed-in player, sign-in starts instead of the achievements
                        // screen, and this call does not show the list afterwards.
                        getGamesSignInClient().signIn();
                    }

                }
            });

    }

    @Override
    public void unlockAchievement(final Activity activity, final String achievementId) {
        // Unlock and increment skip the authentication check and pass the id straight to the
        // achievements client.
        getAchievementsClient(activity).unlock(achievementId);
    }

    @Override
    public void achievementIncrement(final Activity activity, final String achievementId, final int increment) {
        getAchievementsClient(activity).increment(achievementId, increment);
    }

}
