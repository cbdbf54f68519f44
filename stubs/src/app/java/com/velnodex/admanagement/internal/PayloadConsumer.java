// Stand-in for the velnodex admanagement SDK (not served by any registry here): only the members this app calls.
package com.velnodex.admanagement.internal;

/** Receives each analytics poll result: the status code, the body and the session's seek tolerance in ms. */
public interface PayloadConsumer {
    void onAnalyticPollResult(int responseCode, byte[] data, int tolerance);
}
