// Plain stand-in for the Facebook SDK (sign-in is not rebuilt): a stand-in user signs in.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
