package com.fenlevo.neosdk.config;

import java.util.HashMap;
import java.util.Map;

public class AdData {
    private static AdData mNeoData;
    private Map<String, String> adMap=new HashMap<String, String>();
    private String dcSDKLog;

    private AdData(){

    }

    public static final AdData getInstance(){
        if (mNeoData==null){
            mNeoData=new AdData();
        }
        return mNeoData;
    }

    public String getDcSDKLog() {
        return dcSDKLog;
    }

    public void setDcSDKLog(String dcSDKLog) {
        this.dcSDKLog = dcSDKLog;
    }

    public Map<String, String> getAdMap() {
        return adMap;
    }

    public void setAdMap(Map<String, String> adMap) {
        this.adMap = adMap;
    }
}
