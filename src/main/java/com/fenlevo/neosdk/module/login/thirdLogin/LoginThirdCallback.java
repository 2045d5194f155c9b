/*
 * Reports a third-party login result: the signed-in user or a failure message.
 */
package com.fenlevo.neosdk.module.login.thirdLogin;

public interface LoginThirdCallback {

	void onSuccess(OAuthUser data);

	void onFailure(String info);
}
