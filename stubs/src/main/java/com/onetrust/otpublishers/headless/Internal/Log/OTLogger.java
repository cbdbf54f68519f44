// Stand-in for the OneTrust consent SDK (not served by any registry here): only the members this app calls.
package com.onetrust.otpublishers.headless.Internal.Log;

import android.util.Log;

/** The SDK's logger: a(priority, tag, message) with android.util.Log priorities. */
public final class OTLogger {
    private OTLogger() {
    }

    public static void a(int priority, String tag, String message) {
        Log.println(priority, tag, message);
    }
}
