/*
 * Holds ad-related settings shared across the SDK: a string-to-string map and a log string, kept
 * in one instance that getInstance creates on first call.
 */
package com.fenlevo.neosdk.config;

import java.util.HashMap;
import java.util.Map;

public class AdData {
    private static AdData mAdData;
    private Map<String, String> adMap=new HashMap<String, String>();
    private String dcSDKLog;

    private AdData(){

    }

    public static final AdData getInstance(){
        if (mAdData==null){
            mAdData=new AdData();
        }
        return mAdData;
    }

    public String getDcSDKLog() {
        return dcSDKLog;
    }

    public void setDcSDKLog(String dcSDKLog) {
        this.dcSDKLog = dcSDKLog;
    }

    /**
     * Returns the live map, so changes made by one caller are seen by every other user of the
     * instance.
     */
    public Map<String, String> getAdMap() {
        return adMap;
    }

    public void setAdMap(Map<String, String> adMap) {
        this.adMap = adMap;
    }
}
