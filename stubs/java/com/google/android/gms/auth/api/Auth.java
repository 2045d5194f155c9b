// Plain stand-in for Google sign-in and Play services (sign-in is not rebuilt): a stand-in account signs in.
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Status;

public class Auth {
    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi() {
        @Override
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            // This stub reads plain id, email and idToken extras, not the result that Play
            // services packs into the intent.
            if (data == null || data.getStringExtra("id") == null) {
                return new GoogleSignInResult(null, new Status(12501, "sign in cancelled"));
            }
            GoogleSignInAccount account = new GoogleSignInAccount(data.getStringExtra("id"), data.getStringExtra("email"),
                    data.getStringExtra("idToken"));
            com.google.android.gms.auth.api.signin.GoogleSignIn.lastSignedIn = account;
            return new GoogleSignInResult(account, new Status(0, "OK"));
        }
    };
}
