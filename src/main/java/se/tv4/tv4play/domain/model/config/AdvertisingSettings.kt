package se.tv4.tv4play.domain.model.config

/** The device's advertising id and whether the user limits ad tracking. */
data class AdvertisingSettings(
    val deviceId: String,
    val limitAdTracking: Boolean
)
