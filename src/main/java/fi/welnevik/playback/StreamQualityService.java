/*
 * Stores the chosen stream quality by option name, separately for live and on-demand, in the
 * default SharedPreferences, and resolves it against the option lists in AppConfig. A null result
 * means the default quality. When no name is stored, a true legacy bitrate-limit flag is turned
 * once into a stored medium-quality name for both stream types. The legacy flag is also read and
 * written directly, with a device-based default.
 */
package fi.welnevik.playback;

import android.os.Build;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;

import com.google.common.collect.Iterables;

import fi.welnevik.Application;
import fi.welnevik.domain.QualityOption;
import fi.welnevik.domain.QualityOptions;

import config.AppConfig;

import java.util.List;

public class StreamQualityService {

    private static final String HARDCODED_MEDIUM_QUALITY_STRING = "Keski";

    // Legacy
    private static final String LEGACY_PREFS_LIMIT_BITRATE = "limit_bitrate";

    /* Private */

    private static String getAndMigrateOldQualitySwitch() {
        // Runs only when the legacy flag is true; removing it first means a later call with no
        // stored name finds false and migrates nothing.
        if (PreferenceManager.getDefaultSharedPreferences(Application.getAppContext()).getBoolean(LEGACY_PREFS_LIMIT_BITRATE, false)) {
            // Remove old value and set quality preferences
            PreferenceManager.getDefaultSharedPreferences(Application.getAppContext()).edit()
                    .remove(LEGACY_PREFS_LIMIT_BITRATE).apply();
            // Both keys are written, so the next read for either stream type finds a stored name
            // and skips migration.
            setQualityPreference(HARDCODED_MEDIUM_QUALITY_STRING, true);
            setQualityPreference(HARDCODED_MEDIUM_QUALITY_STRING, false);
            return HARDCODED_MEDIUM_QUALITY_STRING;

        }
        return null;
    }

    private static final String PREFS_CURRENT_QUALITY_OPTION_LIVE = "current_quality_live";
    private static final String PREFS_CURRENT_QUALITY_OPTION_VOD = "current_quality_vod";

    /* Public */

    public static boolean getLocallyDefinedBitrateLimit() {
        // Reads the same key that migration removes, so after migrating this returns the
        // isLimitBitrateDevice default.
        return PreferenceManager.getDefaultSharedPreferences(Application.getAppContext())
                .getBoolean(LEGACY_PREFS_LIMIT_BITRATE, isLimitBitrateDevice());
    }

    /**
     * Returns null when the config has no quality options; the returned list may still be empty.
     */
    public static List<QualityOption> getQualities(boolean isLive) {
        QualityOptions qualityOptions = AppConfig.get().qualityOptions;
        if (qualityOptions == null)
            return null;
        return isLive ? qualityOptions.live : qualityOptions.vod;
    }

    /**
     * Returns null when the config has no options, when nothing is stored or migrated, or when the
     * stored name is not in the list.
     */
    public static QualityOption getQualityPreference(boolean isLive) {
        if (AppConfig.get().qualityOptions == null)
            return null;

        // Try current preferences.
        String preference = PreferenceManager
                .getDefaultSharedPreferences(Application.getAppContext())
                .getString(getQualityPreferenceKey(isLive), null);
        // In case no preferences, does it migrate old quality switch,
        // and start using quality service instead. (Static value for migration!)
        if (preference == null)
            preference = getAndMigrateOldQualitySwitch();

        // Still null, no preference at all.
        if (preference == null)
            return null;

        // Are the quality options available
        List<QualityOption> qualities = getQualities(isLive);
        if (qualities == null)
            return null;

        // Try to get matching quality option from service.
        final String preferenceName = preference;
        // The first option whose name equals the stored one, ignoring case, wins: a stored "hd"
        // matches an option "HD", and no match gives null.
        return Iterables.tryFind(qualities, qualityOption -> {
            // Null entries in the configured list are skipped rather than compared.
            if (qualityOption == null)
                return false;
            return preferenceName.equalsIgnoreCase(qualityOption.getName());
        }).orNull();
    }

    public static boolean hasQualities(boolean isLive) {
        List<QualityOption> qualities = getQualities(isLive);
        return qualities != null && !qualities.isEmpty();
    }

    /* Private */

    private static boolean isLimitBitrateDevice() {
        // Q is API 29, so a device from either listed manufacturer on API 28 defaults to true and
        // on API 29 to false.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                && (Build.MANUFACTURER.equalsIgnoreCase("Huawei")
                || Build.MANUFACTURER.equalsIgnoreCase("Sony"));
    }

    private static void removeQualityPreference(boolean isLive) {
        String key = getQualityPreferenceKey(isLive);
        PreferenceManager.getDefaultSharedPreferences(Application.getAppContext()).edit().remove(key).apply();
    }

    public static void setLocallyDefinedBitrate(boolean limitBitrate) {
        // Writing true here means the next quality read with no stored name migrates to the medium
        // name and removes this key again.
        PreferenceManager.getDefaultSharedPreferences(Application.getAppContext()).edit()
                .putBoolean(LEGACY_PREFS_LIMIT_BITRATE, limitBitrate).apply();
    }

    /**
     * A null option clears the stored name instead of storing one, which is how the dialog's
     * default row resets the preference.
     */
    public static void setQualityPreference(QualityOption qualityOption, boolean isLive) {
        if (qualityOption != null) {
            setQualityPreference(qualityOption.getName(), isLive);
        } else {
            removeQualityPreference(isLive);
        }
    }

    private static void setQualityPreference(String option, boolean isLive) {
        String key = getQualityPreferenceKey(isLive);
        PreferenceManager.getDefaultSharedPreferences(Application.getAppContext()).edit().putString(key, option).apply();
    }

    @NonNull
    private static String getQualityPreferenceKey(boolean isLive) {
        // Live and on-demand use separate keys, so a choice for one never changes the other.
        return isLive ? PREFS_CURRENT_QUALITY_OPTION_LIVE : PREFS_CURRENT_QUALITY_OPTION_VOD;
    }
}
