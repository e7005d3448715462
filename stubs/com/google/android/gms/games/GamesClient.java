// Stand-in for Google Play Games' com.google.android.gms.games.GamesClient.
package com.google.android.gms.games;

import android.view.View;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GamesClient {
    GamesClient() {
    }

    /** Play Games popups would attach to this view; there are none here. */
    public Task<Void> setViewForPopups(View view) {
        return Tasks.forResult(null);
    }
}
