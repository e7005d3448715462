/*
 * Holds a GovernmentPolicyManager and an Activity together in final fields so both travel as one
 * value.
 */
package com.bellefen.fcsdk.sdk.internal;

import android.app.Activity;

public final class ActivityPair {
    
    public final GovernmentPolicyManager manager;
    
    public final Activity activity;
    
    public ActivityPair(GovernmentPolicyManager manager, Activity activity) {
        this.manager = manager;
        this.activity = activity;
    }
}
