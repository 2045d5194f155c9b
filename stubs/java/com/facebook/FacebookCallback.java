// Plain stand-in for the Facebook SDK (sign-in is not rebuilt): a stand-in user signs in.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
