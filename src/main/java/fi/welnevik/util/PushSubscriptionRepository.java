package fi.welnevik.util;

import android.preference.PreferenceManager;

import fi.welnevik.Application;

/** The older app's push-subscription settings, kept on the device. */
public final class PushSubscriptionRepository {
    /** The push-settings entry whose toggle subscribes the favourites to push notifications. */
    private static final String SUBSCRIBE_TO_FAVORITES = "subscribe_to_favorites";

    private PushSubscriptionRepository() {
    }

    /** True when adding a favourite also follows it for push notifications. */
    public static boolean isEnabled() {
        return PreferenceManager.getDefaultSharedPreferences(Application.getAppContext()).getBoolean(SUBSCRIBE_TO_FAVORITES, false);
    }
}
