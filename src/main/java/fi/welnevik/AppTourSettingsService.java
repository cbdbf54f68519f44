/*
 * Records, per tour page, whether the app tour has been shown, as a boolean flag in the default
 * shared preferences under the key each Type supplies. shouldShowTour reads the flag with false as
 * its default, so a tour keeps showing until markTourShown has stored true for that page. The
 * write uses apply, so it is saved asynchronously.
 */
package fi.welnevik;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;

public class AppTourSettingsService {
    public enum Type {
        MAIN,
        DETAILS;

        public String getPreferenceKey() {
            switch (this) {
                case MAIN:
                    return "app_tour_main_shown";
                case DETAILS:
                    return "app_tour_details_shown";
            }
            return null;
        }
    }

    public static void markTourShown(@NonNull Type pageType) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(Application.getAppContext());
        sharedPreferences.edit().putBoolean(pageType.getPreferenceKey(), true).apply();
    }

    public static boolean shouldShowTour(@NonNull Type pageType) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(Application.getAppContext());
        return !sharedPreferences.getBoolean(pageType.getPreferenceKey(), false);
    }
}
