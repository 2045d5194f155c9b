/*
 * Supplies the fixed Google login identity to OAuthUser, the name "google" and type code 2.
 */
package com.fenlevo.neosdk.module.login.thirdLogin.google;

import com.fenlevo.neosdk.module.login.thirdLogin.OAuthUser;

public class GoogleUser extends OAuthUser {
    @Override
    public String getOAuthTypeName() {
        return "google";
    }

    @Override
    public int getType() {
        // Differs from FacebookUser's code 1.
        return 2;
    }
}
