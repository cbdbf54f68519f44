package se.tv4.tv4play.api.ads

import se.tv4.tv4play.domain.model.config.AdvertisingSettings

interface AdvertisingSettingsApi {
    /** Throws a RemoteApiException when the advertising id cannot be had. */
    suspend fun getAdvertisingSettings(): AdvertisingSettings
}
