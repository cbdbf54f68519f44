/*
 * Keeps one boolean analytics flag in the given SharedPreferences under a fully qualified key.
 * Reads and writes of the property are delegated to a BooleanProperty that is bound to that key
 * and built with false.
 */
package se.tv4.tv4play.api.storage.impl.analytics

import android.content.SharedPreferences
import androidx.compose.runtime.internal.StabilityInferred
import se.tv4.tv4play.api.storage.AnalyticsSettingsStore
import se.tv4.tv4play.api.storage.impl.properties.BooleanProperty

@StabilityInferred(parameters = 0)
internal class AnalyticsSettingsStoreImpl(
    prefs: SharedPreferences,
) : AnalyticsSettingsStore {

    private val sifoAnalyticsEnabledProperty =
        BooleanProperty(prefs, KEY_SIFO_ANALYTICS_ENABLED, false)

    override var sifoAnalyticsEnabled: Boolean by sifoAnalyticsEnabledProperty

    private companion object {
        private const val KEY_SIFO_ANALYTICS_ENABLED =
            "se.tv4.tv4play.shared_preferences.sifoAnalyticsEnabled"
    }
}
