// Stand-in for Firebase Performance (not served by any registry here): only the members this app calls.
package com.google.firebase.perf.network;

import com.google.firebase.perf.metrics.NetworkRequestMetricBuilder;

public final class NetworkRequestMetricBuilderUtil {
    private NetworkRequestMetricBuilderUtil() {
    }

    /** Marks the request as failed on the client side and finishes its metric. */
    public static void logError(NetworkRequestMetricBuilder builder) {
        builder.setNetworkClientErrorReason();
        builder.build();
    }
}
