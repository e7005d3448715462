package com.bellefen.fcsdk.sdk.internal;

import android.app.Activity;

public final class ActivityPair {
    
    public final GovernmentPolicyManager info;
    
    public final Activity activity;
    
    public ActivityPair(GovernmentPolicyManager info, Activity activity) {
        this.info = info;
        this.activity = activity;
    }
}
