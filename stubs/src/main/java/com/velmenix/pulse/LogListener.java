// Stand-in for the velmenix pulse SDK (not served by any registry here): only the members this app calls.
package com.velmenix.pulse;

/** Receives the SDK's log items. */
interface LogListener {
    void onLog(LogItem item);
}
