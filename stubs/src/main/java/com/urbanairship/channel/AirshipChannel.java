// Stand-in for the Airship SDK (not served by any registry here): only the members this app calls.
package com.urbanairship.channel;

import android.content.SharedPreferences;
import androidx.annotation.NonNull;
import java.util.HashSet;
import java.util.Set;

/** The device's channel; here only its tags, kept on the device. */
public class AirshipChannel {
    private static final String KEY_TAGS = "com.urbanairship.push.TAGS";
    private final SharedPreferences prefs;

    public AirshipChannel(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    @NonNull
    public synchronized Set<String> getTags() {
        return new HashSet<>(prefs.getStringSet(KEY_TAGS, new HashSet<>()));
    }

    @NonNull
    public TagEditor editTags() {
        return new TagEditor() {
            @Override
            protected void onApply(boolean clear, Set<String> tagsToAdd, Set<String> tagsToRemove) {
                synchronized (AirshipChannel.this) {
                    Set<String> tags = clear ? new HashSet<>() : getTags();
                    tags.addAll(tagsToAdd);
                    tags.removeAll(tagsToRemove);
                    prefs.edit().putStringSet(KEY_TAGS, tags).apply();
                }
            }
        };
    }
}
