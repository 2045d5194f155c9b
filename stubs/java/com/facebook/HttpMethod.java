// Plain stand-in for the Facebook SDK (sign-in is not rebuilt): a stand-in user signs in.
package com.facebook;

public enum HttpMethod {
    /**
     * Facebook's HttpMethod also has DELETE.
     */
    GET, POST
}
