// Stand-in for the Airship SDK (not served by any registry here): only the members this app calls.
package com.urbanairship.contacts;

import android.content.SharedPreferences;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/** The named user the device is associated with, kept on the device. */
public class Contact {
    private static final String KEY_NAMED_USER = "com.urbanairship.contacts.NAMED_USER_ID";
    private final SharedPreferences prefs;

    public Contact(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public void identify(@NonNull String externalId) {
        prefs.edit().putString(KEY_NAMED_USER, externalId).apply();
    }

    public void reset() {
        prefs.edit().remove(KEY_NAMED_USER).apply();
    }

    @Nullable
    public String getNamedUserId() {
        return prefs.getString(KEY_NAMED_USER, null);
    }
}
