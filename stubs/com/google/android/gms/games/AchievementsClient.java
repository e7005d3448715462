// Stand-in for Google Play Games' com.google.android.gms.games.AchievementsClient. Without a
// signed-in player the achievements screen cannot open, and unlocks and increments are dropped.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class AchievementsClient {
    AchievementsClient() {
    }

    public Task<Intent> getAchievementsIntent() {
        return Tasks.forException(new ApiException(ApiException.SIGN_IN_REQUIRED));
    }

    public void unlock(String id) {
    }

    public void increment(String id, int numSteps) {
    }
}
