package common;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import fi.welnevik.Application;

/** The older app's preview setting: whether lists play previews (on until the user turns it off), kept on the device. */
public final class PreviewSettings {
    private static final String PREVIEW_ENABLED = "preview_enabled";

    private PreviewSettings() {
    }

    public static boolean isEnabled() {
        return preferences().getBoolean(PREVIEW_ENABLED, true);
    }

    public static void setEnabled(boolean enabled) {
        preferences().edit().putBoolean(PREVIEW_ENABLED, enabled).apply();
    }

    private static SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(Application.getAppContext());
    }
}
