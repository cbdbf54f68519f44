// Stand-in for the Airship SDK (not served by any registry here): only the members this app calls.
package com.urbanairship.push;

import androidx.annotation.NonNull;

/** The action button a notification was answered with. */
public class NotificationActionButtonInfo {
    private final String buttonId;
    private final boolean foreground;

    public NotificationActionButtonInfo(@NonNull String buttonId, boolean foreground) {
        this.buttonId = buttonId;
        this.foreground = foreground;
    }

    @NonNull
    public String getButtonId() {
        return buttonId;
    }

    public boolean isForeground() {
        return foreground;
    }
}
