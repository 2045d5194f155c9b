/*
 * Serializable holder for a signed-in user's account, access token, nickname, type, user name and
 * upgrade flag, all stored as strings with no checks.
 */
package com.fenlevo.neosdk.module.login;

import java.io.Serializable;

/**
 * 登录信息：accout，accessToken，nickName，type，userName，isUpgrade
 */
public class UserInfo implements Serializable {
    /**
     * A fixed serialVersionUID keeps earlier serialized copies readable after compatible field
     * changes; changing the value makes those copies fail to deserialize.
     */
    private static final long serialVersionUID = 1L;
    private String account;
    private String accessToken;
    private String nickName;
    private String type;
    private String userName;
    private String isUpgrade;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getIsUpgrade() {
        return isUpgrade;
    }

    public void setIsUpgrade(String isUpgrade) {
        this.isUpgrade = isUpgrade;
    }
}
