package fi.welnevik.playback;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import fi.welnevik.Application;

/**
 * The IAB TCF consent the consent platform stores in the default preferences: where GDPR applies, the player's ad
 * requests relay the consent string, so playback needs one.
 */
public final class ConsentWrapper {
    private static final String GDPR_APPLIES = "IABTCF_gdprApplies";
    private static final String TC_STRING = "IABTCF_TCString";

    private ConsentWrapper() {
    }

    public static boolean shouldRelayConsentString() {
        Application app = Application.getInstance();
        return app != null && PreferenceManager.getDefaultSharedPreferences(app).getInt(GDPR_APPLIES, 0) == 1;
    }

    public static boolean hasConsentString(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return !TextUtils.isEmpty(preferences.getString(TC_STRING, null));
    }
}
