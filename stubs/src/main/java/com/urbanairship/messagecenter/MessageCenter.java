// Stand-in for the Airship SDK (not served by any registry here): only the members this app calls.
package com.urbanairship.messagecenter;

import androidx.annotation.NonNull;
import com.urbanairship.UAirship;

/** The message center of the Airship instance that has taken off. */
public class MessageCenter {
    private static MessageCenter shared;
    private final Inbox inbox = new Inbox(UAirship.shared().getApplicationContext());

    @NonNull
    public static synchronized MessageCenter shared() {
        UAirship.shared();
        if (shared == null) {
            shared = new MessageCenter();
        }
        return shared;
    }

    @NonNull
    public Inbox getInbox() {
        return inbox;
    }
}
