// Stand-in for the Airship SDK (not served by any registry here): only the members this app calls.
package com.urbanairship.push;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import java.util.HashMap;
import java.util.Map;

/** A push payload: its string extras. */
public class PushMessage {
    public static final String EXTRA_PUSH_ID = "com.urbanairship.push.CANONICAL_PUSH_ID";
    public static final String EXTRA_ALERT = "com.urbanairship.push.ALERT";

    private final Map<String, String> data;

    public PushMessage(@NonNull Map<String, String> data) {
        this.data = new HashMap<>(data);
    }

    @Nullable
    public String getCanonicalPushId() {
        return data.get(EXTRA_PUSH_ID);
    }

    @Nullable
    public String getAlert() {
        return data.get(EXTRA_ALERT);
    }

    @Nullable
    public String getExtra(@NonNull String key) {
        return data.get(key);
    }

    @Override
    public String toString() {
        return "PushMessage" + data;
    }
}
