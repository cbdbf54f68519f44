// Stand-in for the velmenix pulse SDK (not served by any registry here): only the members this app calls.
package com.velmenix.pulse;

/** Ad metadata carried from wrapper to inline ad; the app reads none of its members. */
final class UniversalAdId {
}
