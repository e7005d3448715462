// Stand-in for Google Play Games v2's com.google.android.gms.games.LeaderboardsClient. Without a
// signed-in player the leaderboard screen cannot open, and scores are dropped.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class LeaderboardsClient {
    LeaderboardsClient() {
    }

    public Task<Intent> getLeaderboardIntent(String leaderboardId) {
        return Tasks.forException(new ApiException(ApiException.SIGN_IN_REQUIRED));
    }

    public void submitScore(String leaderboardId, long score) {
    }
}
