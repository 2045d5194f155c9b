/*
 * Keys of the channel map given to OpenAdSdk.adEvent; the value "true" sends the event to that
 * SDK.
 */
package com.fenlevo.neosdk.openadsdk;

// 广告会调类型
public class AdConstants {


    public static final String FIREBASE = "firebase";

    public static final String FACEBOOK = "facebook";
    public static final String ADJUST = "adjust";

}
