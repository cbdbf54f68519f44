// Stand-in for the Airship SDK (not served by any registry here): only the members this app calls.
package com.urbanairship.push;

import android.content.SharedPreferences;
import androidx.annotation.Nullable;

/** The user's push opt-in and the app's notification listener. No push provider delivers messages here. */
public class PushManager {
    private static final String KEY_USER_NOTIFICATIONS_ENABLED = "com.urbanairship.push.USER_NOTIFICATIONS_ENABLED";
    private final SharedPreferences prefs;
    private volatile NotificationListener notificationListener;

    public PushManager(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public void setUserNotificationsEnabled(boolean enabled) {
        prefs.edit().putBoolean(KEY_USER_NOTIFICATIONS_ENABLED, enabled).apply();
    }

    public boolean getUserNotificationsEnabled() {
        return prefs.getBoolean(KEY_USER_NOTIFICATIONS_ENABLED, false);
    }

    public void setNotificationListener(@Nullable NotificationListener listener) {
        notificationListener = listener;
    }

    @Nullable
    public NotificationListener getNotificationListener() {
        return notificationListener;
    }
}
