package fi.welnevik.util;

import android.content.Context;
import android.preference.PreferenceManager;

import fi.welnevik.Application;
import fi.welnevik.domain.PushSubscription;

import java.util.List;

/**
 * The older app's push-subscription settings, kept on the device: the favourites toggle in the default preferences,
 * the subscriptions in the push-subscription Room database (not on the main thread).
 */
public final class PushSubscriptionRepository {
    /** The push-settings entry whose toggle subscribes the favourites to push notifications. */
    private static final String SUBSCRIBE_TO_FAVORITES = "subscribe_to_favorites";

    private final Context context;

    public PushSubscriptionRepository(Context context) {
        this.context = context;
    }

    /** True when adding a favourite also follows it for push notifications. */
    public static boolean isSubscribeToFavoritesEnabled() {
        return PreferenceManager.getDefaultSharedPreferences(Application.getAppContext()).getBoolean(SUBSCRIBE_TO_FAVORITES, false);
    }

    public static void setSubscribeToFavoritesEnabled(boolean enabled) {
        PreferenceManager.getDefaultSharedPreferences(Application.getAppContext()).edit().putBoolean(SUBSCRIBE_TO_FAVORITES, enabled).apply();
    }

    /**
     * Stores the fetched subscriptions as they are; a stored one that is no longer among them stays, inactive, with the
     * time it was last active.
     */
    public void saveSubscriptions(List<PushSubscription> subscriptions) {
        PushSubscriptionRoomDatabase database = PushSubscriptionRoomDatabase.getInstance(context);
        database.runInTransaction(() -> {
            database.pushSubscriptionDao().deactivateAll();
            database.pushSubscriptionDao().insertAll(subscriptions);
        });
    }

    public List<PushSubscription> getSubscriptions() {
        return PushSubscriptionRoomDatabase.getInstance(context).pushSubscriptionDao().getAll();
    }

    /** Deletes every stored subscription (on sign-out). */
    public void clearAll(Context context) {
        PushSubscriptionRoomDatabase.clearAllData(context);
    }

    /** Closes the database; the next use opens it again. */
    public void close() {
        PushSubscriptionRoomDatabase.closeInstance();
    }
}
