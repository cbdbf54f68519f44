// Stand-in for the velmenix pulse SDK (not served by any registry here): only the members this app calls.
package com.velmenix.pulse;

/** Why the player could not show an ad. */
public enum PulseAdError { REQUEST_TIMED_OUT, NO_SUPPORTED_MEDIA_FILE, COULD_NOT_PLAY }
