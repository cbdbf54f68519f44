// Stand-in for the velmenix pulse SDK (not served by any registry here): only the members this app calls.
package com.velmenix.pulse;

/** Where pause ads may be shown. */
final class PauseInsertionPoint {
    /** Told about pause ad insertion; the app calls no members on it. */
    interface Listener {
    }
}
