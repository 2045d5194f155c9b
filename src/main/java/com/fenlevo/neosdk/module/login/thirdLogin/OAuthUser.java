/*
 * Abstract base for a third-party sign-in user. It holds the id, display name, token and an int
 * type set by the caller, and each subclass supplies its provider name through getOAuthTypeName.
 */
package com.fenlevo.neosdk.module.login.thirdLogin;

/**
 * 第三方登录用户：userId 为登录名，showName 作为邮箱上报，type 1 facebook / 2 google
 */
public abstract class OAuthUser {
    private String userId;
    private String showName;
    private String token;
    /**
     * Defaults to 0 until it is set; nothing here checks the value.
     */
    private int type;

    public abstract String getOAuthTypeName();

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
