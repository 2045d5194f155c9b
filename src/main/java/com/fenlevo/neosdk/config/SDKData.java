/*
 * Lazily created singleton that keeps two separate string maps, each filled by a put method and
 * emptied one key at a time by a remove method.
 */
package com.fenlevo.neosdk.config;

import java.util.HashMap;
import java.util.Map;

public class SDKData {
    private static SDKData mSdkData;
    private Map<String, String> sdkMap=new HashMap<String, String>();
    private Map<String, String> snapMap=new HashMap<String, String>();
    private SDKData(){

    }
    public static final SDKData getInstance(){
        if (mSdkData ==null){
            mSdkData =new SDKData();
        }
        return mSdkData;
    }

    /**
     * Returns the map field itself, so changes made through it show in later reads.
     */
    public Map getMap() {
        return sdkMap;
    }

    /**
     * HashMap put: an existing key has its value replaced.
     */
    public void setMapValue(String key, String value) {
        this.sdkMap.put(key,value);
    }

    public void remove(String key) {
        this.sdkMap.remove(key);
    }

    public Map getSnapMap() {
        return snapMap;
    }

    public void setSnapMap(String key, String value) {
        this.snapMap.put(key,value);
    }

    public void removeSnap(String key) {
        this.snapMap.remove(key);
    }

}
