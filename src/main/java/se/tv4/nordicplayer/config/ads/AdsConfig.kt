package se.tv4.nordicplayer.config.ads

/**
 * The ad server to use: at most one of the three configs is set. Shared ad tracking is left out for
 * videos of excludeSharedAdTrackingVideoLengthMinutesAndBelow minutes or less, when set.
 */
data class AdsConfig(
    val freeWheelAdsConfig: FreeWheelAdsConfig?,
    val pulseAdsConfig: PulseAdsConfig?,
    val testAdServerConfig: TestAdServerConfig?,
    val excludeSharedAdTrackingVideoLengthMinutesAndBelow: Int?,
    val adTimeoutSeconds: Long? = null,
)
