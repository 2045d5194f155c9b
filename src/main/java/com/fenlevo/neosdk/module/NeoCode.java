/*
 * Holds shared constants: integer codes that select a share channel, and string keys for cached
 * login fields and initialization response fields.
 */
package com.fenlevo.neosdk.module;

/**
 * 类描述：code码对应的字符串,以匹配参数的关键码
 */
public class NeoCode {

	//分享各渠道的类型
	//分享给 facebook
	public static final int SHARE_FOR_FACEBOOK = 1;
	//分享给 TWITTER
	public static final int SHARE_FOR_TWITTER = 2;
	//分享给 Instagram
	public static final int SHARE_FOR_INS = 3;
    //分享给 Facebook官方Link
    public static final int SHARE_FOR_FBLINK = 4;
	//数据缓存
	public static final String LOGIN_ACCOUNT = "account";
	/**
	 * These values act as keys, so renaming one stops matching any data already keyed by the old
	 * string.
	 */
	public static final String LOGIN_ACCESSTOKEN = "accessToken";
	public static final String LOGIN_USERNAME = "username";
	public static final String LOGIN_NICKNAME = "nickName";
	public static final String LOGIN_TYPE = "type";
	public static final String LOGIN_ISBIND = "isBind";
	public static final String LOGIN_ISUPGRADE = "isUpgrade";

	//初始化返回相关
	public static final String INIT_STATUS = "status";
	/**
	 * Keys mix snake_case and camelCase, so each must be kept exactly as written.
	 */
	public static final String INIT_MAINTAINTIME = "maintain_time";
	public static final String INIT_NOTICEURL = "notice_url";
	public static final String INIT_CDN = "cdn";
	public static final String INIT_GAMERESOURE = "gameResourceVersion";

}
