/*
 * Supplies the fixed Facebook login identity to OAuthUser, the name "facebook" and type code 1.
 */
package com.fenlevo.neosdk.module.login.thirdLogin.facebook;

import com.fenlevo.neosdk.module.login.thirdLogin.OAuthUser;

public class FacebookUser extends OAuthUser {
	// 获取授权方式名称
	public String getOAuthTypeName() {
		return Name;
	}

	// 获取授权方式
	public int getType() {
		// Differs from GoogleUser's code 2.
		return 1;
	}

	private final static String Name = "facebook";
}
