// Stand-in for the Airship SDK (not served by any registry here): only the members this app calls.
package com.urbanairship.messagecenter;

public interface InboxListener {
    void onInboxUpdated();
}
