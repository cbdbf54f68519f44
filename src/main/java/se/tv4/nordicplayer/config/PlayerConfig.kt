/*
 * Bundles the app name, playback API and player settings, plus optional ads and tracking settings.
 */
package se.tv4.nordicplayer.config

import se.tv4.nordicplayer.config.ads.AdsConfig
import se.tv4.nordicplayer.config.tracking.TrackingConfig

public data class PlayerConfig(
    val appName: String,
    val playbackApiConfig: PlaybackApiConfig,
    val adsConfig: AdsConfig?,
    val trackingConfig: TrackingConfig?,
    val playerSettings: PlayerSettings,
) {
    /**
     * The empty companion lets extension functions be called as PlayerConfig.name().
     */
    public companion object {}
}
