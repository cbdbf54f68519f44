// Stand-in for the NPAW Youbora lib6 SDK (not served by any registry here): only the members this app calls.
package com.npaw.youbora.lib6;

import android.util.Log;

/** The SDK's log: messages at or above the chosen level go to logcat under the "Youbora" tag. */
public final class YouboraLog {
    public enum Level { VERBOSE, DEBUG, NOTICE, WARNING, ERROR, SILENT }

    private static volatile Level level = Level.ERROR;

    private YouboraLog() {
    }

    public static void setDebugLevel(Level debugLevel) {
        level = debugLevel;
    }

    public static void log(Level messageLevel, String message) {
        if (messageLevel.ordinal() >= level.ordinal() && level != Level.SILENT) {
            Log.println(messageLevel == Level.ERROR ? Log.ERROR : Log.DEBUG, "Youbora", message);
        }
    }
}
