// Stand-in for the velmenix pulse SDK (not served by any registry here): only the members this app calls.
package com.velmenix.pulse;

/** Marker type of the SDK's public API; the app calls no members on it. */
interface PulseCompanionAd {
}
