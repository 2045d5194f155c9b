// Plain stand-in for Google sign-in and Play services (sign-in is not rebuilt): a stand-in account signs in.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

/** The sign-in intent carries the stand-in account; handed back as the result, it signs that account in. */
public class GoogleSignInClient {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.standin.SIGN_IN";
    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN).putExtra("id", "20000002").putExtra("email", "standin@gmail.example")
                .putExtra("idToken", "idtoken_for_" + options.serverClientId);
    }

    public Task<Void> signOut() {
        GoogleSignIn.lastSignedIn = null;
        return Task.forResult(null);
    }
}
