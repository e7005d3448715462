// Stand-in for the Facebook SDK's com.facebook.internal.CallbackManagerImpl. The stand-in login
// and share screens answer their callbacks directly, never through an activity result, so no
// result is ever theirs.
package com.facebook.internal;

import android.content.Intent;

import com.facebook.CallbackManager;

public final class CallbackManagerImpl implements CallbackManager {

    public enum RequestCodeOffset {
        Login,
        Share;

        public int toRequestCode() {
            return 0xface + ordinal();
        }
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
