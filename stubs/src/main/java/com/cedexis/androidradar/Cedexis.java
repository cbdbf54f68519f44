// Stand-in for Cedexis Radar (not served by any registry here): only the members this app calls.
package com.cedexis.androidradar;

import android.app.Activity;
import android.util.Log;

/** Radar measures CDN performance from the device; there is no Radar service here, so a session is only logged. */
public class Cedexis {
    private final Activity activity;

    public Cedexis(Activity activity) {
        this.activity = activity;
    }

    public static Cedexis init(Activity activity) {
        return new Cedexis(activity);
    }

    public void start(int zoneId, int customerId) {
        Log.d("Cedexis", "Radar session for zone " + zoneId + ", customer " + customerId + " from "
                + activity.getClass().getSimpleName() + " (no Radar service to measure against)");
    }
}
