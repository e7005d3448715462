/*
 * Implements LinkProvider on Google Play Games Services and the Play In-App Review API. Linking,
 * the achievements screen and the leaderboard calls go through ensureAuthenticated, which checks
 * the current sign-in state and starts an interactive sign-in if needed before calling back with
 * success or failure. getLinkingToken then requests a server-side access code for the web client
 * id read in init, reporting code 1 when the user is not signed in and code 2 when the request
 * fails. Game clients are created lazily and cached. init must run first, because it supplies the
 * Activity used by the sign-in client.
 */
package com.bellefen.store.fcstore.auth.link.pgs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.bellefen.fcsdk.sdk.common.FCLog;
import com.bellefen.fcsdk.sdk.common.FCResources;
import com.bellefen.store.common.interfaces.LinkProvider;
import com.bellefen.store.common.utils.StoreLog;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

public class PGSLinkProvider implements LinkProvider {
    /**
     * Set by init. The sign-in client is built from this activity, while the achievements and
     * leaderboards clients use whichever activity is passed on their first use.
     */
    private Activity mActivity;
    private String mOAuthWebClientId;
    private GamesSignInClient mGamesSignInClient;
    private AchievementsClient mAchievementsClient;
    private LeaderboardsClient mLeaderboardsClient;

    @Override
    public void init(Activity activity) {
        mActivity = activity;
        FCResources fcResources = FCResources.getInstance(activity);
        // Web client id looked up by resource name; getLinkingToken passes it to
        // requestServerSideAccess.
        mOAuthWebClientId = fcResources.getString("pgs_oauth_web_client_id");
    }

    @Override
    public boolean linkable(Context context) {
        // Returns true whatever the context.
        return true;
    }

    @Override
    public void getLinkingToken(GetLinkingTokenCallback callback) {
        // The token request starts only after authentication succeeds; each outcome reaches the
        // callback once.
        ensureAuthenticated(new AuthenticationCallback() {
            @Override
            public void onSuccess() {
                Task<String> getServerSideAccessTask = getGamesSignInClient()
                        .requestServerSideAccess(mOAuthWebClientId, true);
                getServerSideAccessTask.addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        if (task.isSuccessful()) {
                            String authToken = task.getResult();
                            callback.onSuccess(authToken);
                        } else {
                            FCLog.e("PGS requestServerSideAccess failed");
                            callback.onFailure(2, "failed to get server side access.");
                        }
                    }
                });
            }

            @Override
            public void onFailure() {
                callback.onFailure(1, "user has not authenticated");
            }
        });
    }

    /**
     * Lets ensureAuthenticated report a plain success or failure to each caller's follow-up
     * action.
     */
    private interface AuthenticationCallback {
        void onSuccess();

        void onFailure();
    }

    /**
     * Created on first use from mActivity and reused afterwards, so init must already have run.
     */
    private GamesSignInClient getGamesSignInClient() {
        if (mGamesSignInClient == null) {
            mGamesSignInClient = PlayGames.getGamesSignInClient(mActivity);
        }
        return mGamesSignInClient;
    }

    /**
     * Cached on the first call; later calls with a different activity reuse the first client.
     * getLeaderboardsClient does the same.
     */
    private AchievementsClient getAchievementsClient(Activity activity) {
        if (mAchievementsClient == null) {
            mAchievementsClient = PlayGames.getAchievementsClient(activity);
        }
        return mAchievementsClient;
    }

    private LeaderboardsClient getLeaderboardsClient(Activity activity) {
        if (mLeaderboardsClient == null) {
            mLeaderboardsClient = PlayGames.getLeaderboardsClient(activity);
        }
        return mLeaderboardsClient;
    }

    private void ensureAuthenticated(AuthenticationCallback callback) {
        getGamesSignInClient().isAuthenticated().addOnCompleteListener(new OnCompleteListener<AuthenticationResult>() {
            @Override
            public void onComplete(Task<AuthenticationResult> isAuthenticatedTask) {
                // Counts as authenticated only if the task succeeded, returned a result and that
                // result reports authenticated; a failed check falls through to the interactive
                // sign-in.
                boolean isAuthenticated = (isAuthenticatedTask.isSuccessful() &&
                        isAuthenticatedTask.getResult() != null &&
                        isAuthenticatedTask.getResult().isAuthenticated());

                if (isAuthenticated) {
                    callback.onSuccess();
                } else {
                    // Not authenticated yet: start an interactive sign-in.
                    getGamesSignInClient().signIn().addOnCompleteListener(new OnCompleteListener<AuthenticationResult>() {
                        @Override
                        public void onComplete(Task<AuthenticationResult> signInTask) {
                            // The same three checks apply to the sign-in result; any failure logs
                            // and reports onFailure.
                            boolean signInSuccess = signInTask.isSuccessful() && signInTask.getResult() != null && signInTask.getResult().isAuthenticated();
                            if (signInSuccess) {
                                callback.onSuccess();
                            } else {
                                FCLog.e("PGS signIn failed");
                                callback.onFailure();
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    public void showAchievements(Activity activity, int requestCode) {
        ensureAuthenticated(new AuthenticationCallback() {
            @Override
            public void onSuccess() {
                getAchievementsClient(activity)
                        .getAchievementsIntent()
                        .addOnSuccessListener(new OnSuccessListener<Intent>() {
                            @Override
                            public void onSuccess(Intent intent) {
                                // The result returns to this activity's onActivityResult under the
                                // caller's requestCode.
                                activity.startActivityForResult(intent, requestCode);
                            }
                        });
            }

            @Override
            public void onFailure() {
                FCLog.e("PGS user has not authenticated, cannot show achievements");
            }
        });
    }

    @Override
    public void unlockAchievement(Activity activity, String achievementId) {
        // Called directly without ensureAuthenticated, and the returned task is not observed;
        // achievementIncrement does the same.
        getAchievementsClient(activity).unlock(achievementId);
    }

    @Override
    public void achievementIncrement(Activity activity, String achievementId, int numSteps) {
        getAchievementsClient(activity).increment(achievementId, numSteps);
    }

    @Override
    public void showLeaderboard(Activity activity, String boardId, int requestCode) {
        // A null or empty id logs and returns before any sign-in attempt, so a bad id never opens
        // the sign-in UI.
        if (boardId == null || boardId.isEmpty()) {
            FCLog.e("PGS leaderboardId is empty");
            return;
        }

        ensureAuthenticated(new AuthenticationCallback() {
            @Override
            public void onSuccess() {
                getLeaderboardsClient(activity)
                        .getLeaderboardIntent(boardId)
                        .addOnSuccessListener(new OnSuccessListener<Intent>() {
                            @Override
                            public void onSuccess(Intent intent) {
                                activity.startActivityForResult(intent, requestCode);
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                FCLog.e("PGS getLeaderboardIntent failed: " + e.getMessage());
                            }
                        });
            }

            @Override
            public void onFailure() {
                FCLog.e("PGS user has not authenticated, cannot show leaderboard");
            }
        });
    }

    @Override
    public void submitScore(Activity activity, String boardId, long score) {
        if (boardId == null || boardId.isEmpty()) {
            FCLog.e("PGS leaderboardId is empty");
            return;
        }

        ensureAuthenticated(new AuthenticationCallback() {
            @Override
            public void onSuccess() {
                // Submitted only after authentication succeeds; the returned task is not observed.
                getLeaderboardsClient(activity).submitScore(boardId, score);
            }

            @Override
            public void onFailure() {
                FCLog.e("PGS user has not authenticated, cannot submit leaderboard score");
            }
        });
    }

    @Override
    public void requestAppReview(Activity activity) {
        // Two steps: requestReviewFlow obtains a ReviewInfo, then launchReviewFlow shows the flow
        // with it. The logged "success" only means the launch task completed successfully. The try
        // block catches exceptions thrown inside the first listener, such as from getResult or
        // launchReviewFlow.
        ReviewManager manager = ReviewManagerFactory.create(activity);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            try {
                if (task.isSuccessful()) {
                    ReviewInfo reviewInfo = task.getResult();
                    Task<Void> flow = manager.launchReviewFlow(activity, reviewInfo);
                    flow.addOnCompleteListener(result -> {
                        String resultText = result.isSuccessful() ? "success" : "failed";
                        StoreLog.i("Request app review " + resultText);
                    });
                } else {
                    StoreLog.i("Failed to request app review.");
                }
            } catch (Exception e) {
                FCLog.e("Failed to show app review: " + e.getMessage());
            }
        });
    }
}
