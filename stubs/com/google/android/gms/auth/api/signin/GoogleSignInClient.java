// Stand-in for Google Sign-In's com.google.android.gms.auth.api.signin.GoogleSignInClient. There
// is no account to sign in silently; the sign-in intent opens Google's sign-in screen, whose
// result GoogleSignIn.getSignedInAccountFromIntent reads as failed.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    public Task<GoogleSignInAccount> silentSignIn() {
        return Tasks.forException(new ApiException(ApiException.SIGN_IN_REQUIRED));
    }

    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN").setPackage("com.google.android.gms");
    }

    public Task<Void> signOut() {
        return Tasks.forResult(null);
    }

    public Task<Void> revokeAccess() {
        return Tasks.forResult(null);
    }
}
