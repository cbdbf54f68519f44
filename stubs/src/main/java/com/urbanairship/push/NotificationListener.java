// Stand-in for the Airship SDK (not served by any registry here): only the members this app calls.
package com.urbanairship.push;

import androidx.annotation.NonNull;

public interface NotificationListener {
    void onNotificationPosted(@NonNull NotificationInfo notificationInfo);

    /** Returns true when the app handled the open itself. */
    boolean onNotificationOpened(@NonNull NotificationInfo notificationInfo);

    /** Returns true when the app handled the action itself. */
    boolean onNotificationForegroundAction(@NonNull NotificationInfo notificationInfo,
                                           @NonNull NotificationActionButtonInfo actionButtonInfo);

    void onNotificationBackgroundAction(@NonNull NotificationInfo notificationInfo,
                                        @NonNull NotificationActionButtonInfo actionButtonInfo);

    void onNotificationDismissed(@NonNull NotificationInfo notificationInfo);
}
