// Stand-in for Firebase Performance (not served by any registry here): only the members this app calls.
package com.google.firebase.perf.util;

import android.os.SystemClock;
import java.util.concurrent.TimeUnit;

/** Measures elapsed time from its creation or its last reset. */
public class Timer {
    private long startNanos;

    public Timer() {
        reset();
    }

    public void reset() {
        startNanos = SystemClock.elapsedRealtimeNanos();
    }

    public long getDurationMicros() {
        return TimeUnit.NANOSECONDS.toMicros(SystemClock.elapsedRealtimeNanos() - startNanos);
    }
}
