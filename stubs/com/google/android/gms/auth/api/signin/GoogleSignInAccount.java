// Stand-in for Google Sign-In's com.google.android.gms.auth.api.signin.GoogleSignInAccount.
// GoogleSignIn here never signs anyone in, so no account is ever made.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String email;

    GoogleSignInAccount(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }
}
