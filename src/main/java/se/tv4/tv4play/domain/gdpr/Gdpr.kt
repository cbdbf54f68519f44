package se.tv4.tv4play.domain.gdpr

import android.content.Context
import androidx.preference.PreferenceManager

/**
 * Returns the IAB TCF consent string from the default shared preferences, or null if GDPR does not apply.
 */
fun getTcString(context: Context): String? {
    val preferenceManager =
        PreferenceManager.getDefaultSharedPreferences(context)
    val tcString = preferenceManager.getString("IABTCF_TCString", "")
    val gdprApplies = preferenceManager.getInt("IABTCF_gdprApplies", 0)
    // Any value other than 1 means no consent string is returned, including a missing key read as
    // 0.
    if (gdprApplies != 1) {
        return null
    }
    // This can be an empty string when the key is absent.
    return tcString
}
