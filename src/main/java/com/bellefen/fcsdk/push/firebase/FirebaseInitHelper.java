package com.bellefen.fcsdk.push.firebase;

import android.content.Context;

import com.google.firebase.FirebaseApp;

/**
 * Makes sure the default Firebase app exists before FirebaseMessaging is used.
 */
final class FirebaseInitHelper {
    private FirebaseInitHelper() {
    }

    static void initFirebaseApp(Context context) {
        // Gives back the default app when it already exists.
        FirebaseApp.initializeApp(context);
    }
}
