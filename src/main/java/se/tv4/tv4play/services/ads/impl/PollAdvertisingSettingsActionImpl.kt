/*
 * Fetches the advertising settings from the API, then writes the device id and the
 * limit-ad-tracking flag into the store.
 */
package se.tv4.tv4play.services.ads.impl

import se.tv4.tv4play.api.ads.AdvertisingSettingsApi
import se.tv4.tv4play.api.storage.AdvertisingSettingsStore
import se.tv4.tv4play.services.ads.PollAdvertisingSettingsAction
import timber.log.Timber

/**
 * A failed lookup keeps the settings stored last.
 */
class PollAdvertisingSettingsActionImpl(
    private val api: AdvertisingSettingsApi,
    private val store: AdvertisingSettingsStore,
) : PollAdvertisingSettingsAction {
    override suspend fun invoke() {
        try {
            // If this call throws, neither store write below runs, so the old values stay as they
            // were.
            val settings = api.getAdvertisingSettings()
            store.advertisingId = settings.deviceId
            store.isLimitAdTrackingEnabled = settings.limitAdTracking
        } catch (e: Exception) {
            // Exceptions are logged as warnings and not rethrown, so the caller's invoke completes
            // normally.
            Timber.w(e, "Failed to read advertising settings")
        }
    }
}
