// Stand-in for the Airship SDK (not served by any registry here): only the members this app calls.
package com.urbanairship.push;

import android.content.Context;
import androidx.annotation.NonNull;

/** Where the app asks the push provider for a fresh registration; this device has no push provider to ask. */
public class PushProviderBridge {
    public static void requestRegistrationUpdate(@NonNull Context context) {
    }
}
