// Stand-in for the velmenix pulse SDK (not served by any registry here): only the members this app calls.
package com.velmenix.pulse;

/** Anything that carries tracking URLs in a session context. */
interface Trackable {
    SessionContext getContext();
}
