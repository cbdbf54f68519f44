// Stand-in for the velmenix pulse SDK (not served by any registry here): only the members this app calls.
package com.velmenix.pulse;

/** Requests the ads of a session. */
final class AdRequester {
    private AdRequester() {
    }

    /** Told when a (wrapped) ad is resolved. */
    interface AdListener {
        void onAdResolved(Ad ad);
    }

    /** Told about the ads of a session. */
    interface SessionListener {
        void onAdsResolved(PulseAdContext context);

        void onError(Error error);
    }
}
