/*
 * Stores the advertising ID and the limit-ad-tracking flag in the given SharedPreferences. Each is
 * a read-write property delegated to a property object bound to its own key. So every get and set
 * goes through that object, with true passed for the tracking flag.
 */
package se.tv4.tv4play.api.storage.impl.ads

import android.content.SharedPreferences
import androidx.compose.runtime.internal.StabilityInferred
import se.tv4.tv4play.api.storage.AdvertisingSettingsStore
import se.tv4.tv4play.api.storage.impl.properties.BooleanProperty
import se.tv4.tv4play.api.storage.impl.properties.NonNullStringProperty

@StabilityInferred(parameters = 0)
internal class AdvertisingSettingsStoreImpl(
    prefs: SharedPreferences,
) : AdvertisingSettingsStore {

    private val advertisingIdProperty =
        NonNullStringProperty(prefs, "COMMON_PREFS_ADVERTISING_ID")

    override var advertisingId: String by advertisingIdProperty

    private val limitAdTrackingProperty =
        BooleanProperty(prefs, "COMMON_PREFS_LIMIT_AD_TRACKING", true)

    override var isLimitAdTrackingEnabled: Boolean by limitAdTrackingProperty
}
