/*
 * Pulse ad server settings used to build the Pulse ad tag.
 */
package se.tv4.nordicplayer.config.ads

data class PulseAdsConfig(
    val storeUrl: String,
    val deviceId: String,
    val hostUrl: String,
    val maxAdHeight: Int,
    val showNoPrerollsOnResume: Boolean,
)
