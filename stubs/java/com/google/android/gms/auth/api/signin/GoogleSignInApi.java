// Plain stand-in for Google sign-in and Play services (sign-in is not rebuilt): a stand-in account signs in.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public interface GoogleSignInApi {
    GoogleSignInResult getSignInResultFromIntent(Intent data);
}
