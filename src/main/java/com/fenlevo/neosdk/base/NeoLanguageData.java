/*
 * Keeps one shared string-to-string map in a lazily created singleton that callers read, replace
 * or clear.
 */
package com.fenlevo.neosdk.base;

import java.util.HashMap;
import java.util.Map;

public class NeoLanguageData {

    private Map<String, String> lanMap = new HashMap<>();

    private static NeoLanguageData mData = null;

    private NeoLanguageData() {
    }

    public final static NeoLanguageData getInstance() {

        if (mData == null) {
            mData = new NeoLanguageData();
        }

        return mData;
    }

    public Map getMap() {
        return lanMap;
    }

    /**
     * The reference is stored, not copied, so getMap returns the caller's own map; passing null
     * makes removeAll throw.
     */
    public void setMap(Map map) {
        this.lanMap = map;
    }

    public void removeAll() {
        lanMap.clear();
    }

}
