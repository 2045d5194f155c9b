// Plain stand-in for the Adjust SDK (an ad-attribution service, not rebuilt): events are recorded, an adid is given.
package com.adjust.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

public class AdjustEvent {
    final String token;
    final Map<String, String> callbackParameters = new LinkedHashMap<>();

    public AdjustEvent(String eventToken) {
        token = eventToken;
    }

    /**
     * Nothing is checked here, unlike Adjust, which drops a null or empty key or value.
     */
    public void addCallbackParameter(String key, String value) {
        callbackParameters.put(key, value);
    }
}
