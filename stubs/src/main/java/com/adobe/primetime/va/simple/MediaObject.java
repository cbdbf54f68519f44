// Stand-in for the Adobe Media SDK / MediaHeartbeat (not served by any registry here): only the members this app calls.
package com.adobe.primetime.va.simple;

import java.util.HashMap;
import java.util.Map;

/** A media, ad, ad break or QoS description: named values. */
public class MediaObject {
    private final Map<String, Object> values = new HashMap<>();

    public void setValue(String key, Object value) {
        values.put(key, value);
    }

    public Object getValue(String key) {
        return values.get(key);
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
