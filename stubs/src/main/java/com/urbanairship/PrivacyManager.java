// Stand-in for the Airship SDK (not served by any registry here): only the members this app calls.
package com.urbanairship;

import android.content.SharedPreferences;

/** The SDK features the user has allowed, as bit flags. */
public class PrivacyManager {
    public static final int FEATURE_NONE = 0;
    public static final int FEATURE_PUSH = 1 << 2;
    public static final int FEATURE_ALL = 0xFF;

    private static final String KEY = "com.urbanairship.privacymanager.enabled_features";
    private final SharedPreferences prefs;

    PrivacyManager(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public static int combine(int... features) {
        int result = FEATURE_NONE;
        for (int feature : features) {
            result |= feature;
        }
        return result;
    }

    public synchronized int getEnabledFeatures() {
        return prefs.getInt(KEY, FEATURE_ALL);
    }

    public synchronized void setEnabledFeatures(int... features) {
        prefs.edit().putInt(KEY, combine(features)).apply();
    }

    public synchronized void enable(int... features) {
        setEnabledFeatures(getEnabledFeatures() | combine(features));
    }

    public synchronized void disable(int... features) {
        setEnabledFeatures(getEnabledFeatures() & ~combine(features));
    }

    public boolean isEnabled(int... features) {
        int wanted = combine(features);
        return (getEnabledFeatures() & wanted) == wanted;
    }
}
