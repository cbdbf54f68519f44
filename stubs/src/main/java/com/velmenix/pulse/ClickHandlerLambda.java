// Stand-in for the velmenix pulse SDK (not served by any registry here): only the members this app calls.
package com.velmenix.pulse;

/** Handles ad clicks for a session. */
final class ClickHandlerLambda {
    /** Session side of click handling; the app calls no members on it. */
    interface PulseSessionListener {
    }
}
