// Stand-in for Firebase Performance (not served by any registry here): only the members this app calls.
package com.google.firebase.perf.metrics;

import android.util.Log;

/** Collects one network request's timings; there is no Performance Monitoring backend here, so build() only logs it. */
public class NetworkRequestMetricBuilder {
    private long timeToResponseCompletedMicros = -1;
    private boolean clientError;

    public NetworkRequestMetricBuilder setTimeToResponseCompletedMicros(long micros) {
        timeToResponseCompletedMicros = micros;
        return this;
    }

    public NetworkRequestMetricBuilder setNetworkClientErrorReason() {
        clientError = true;
        return this;
    }

    public void build() {
        Log.d("FirebasePerformance", "network request: completed after " + timeToResponseCompletedMicros
                + " us" + (clientError ? ", client error" : ""));
    }
}
