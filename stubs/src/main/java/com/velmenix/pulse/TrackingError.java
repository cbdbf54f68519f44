// Stand-in for the velmenix pulse SDK (not served by any registry here): only the members this app calls.
package com.velmenix.pulse;

/** Error kinds of the ad waterfall and the VAST error codes reported to error trackers. */
public final class TrackingError {
    private TrackingError() {
    }

    public enum ErrorKind { XML_PARSING_ERROR, WRAPPER_ERROR, WRAPPER_TIMEOUT_ERROR, NO_VAST_RESPONSE_ERROR }

    /** [code] replaces the [PULSE_ERROR] macro of error tracker URLs (VAST error codes). */
    public enum PulseError {
        XML_PARSING_ERROR(100),
        WRAPPER_ERROR(300),
        WRAPPER_TIMEOUT_ERROR(301),
        PASSBACK_TIMEOUT_ERROR(301),
        NO_VAST_RESPONSE_ERROR(303),
        UNDEFINED_ERROR(900);

        public final int code;

        PulseError(int code) {
            this.code = code;
        }
    }
}
