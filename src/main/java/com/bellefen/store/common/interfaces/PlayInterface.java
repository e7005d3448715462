/*
 * Declares the achievement, leaderboard and app-review calls, each given the Activity to act from;
 * LinkProvider repeats these six signatures without extending this interface.
 */
package com.bellefen.store.common.interfaces;

import android.app.Activity;

public interface PlayInterface {

    void unlockAchievement(Activity activity, String achievementId);

    void achievementIncrement(Activity activity, String achievementId, int steps);

    void showAchievements(Activity activity, int requestCode);

    void submitScore(Activity activity, String leaderboardId, long value);

    void showLeaderboard(Activity activity, String leaderboardId, int requestCode);

    void requestAppReview(Activity activity);

}
