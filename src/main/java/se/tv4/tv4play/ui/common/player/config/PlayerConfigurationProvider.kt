/*
 * Declares what the player needs from the app: an authentication source, the built PlayerConfig,
 * ClientConfig and PlaybackOptions, and setters that save the user's audio, subtitle and
 * ad-immunity choices.
 */
package se.tv4.tv4play.ui.common.player.config

import android.content.Context
import android.util.DisplayMetrics

import se.tv4.nordicplayer.config.ClientAuthentication
import se.tv4.nordicplayer.config.ClientConfig
import se.tv4.nordicplayer.config.PlayerConfig
import se.tv4.nordicplayer.config.PlayerMode
import se.tv4.nordicplayer.state.SubtitleSize
import se.tv4.nordicplayer.video.PlaybackOptions

interface PlayerConfigurationProvider {
    fun getClientAuthentication(): ClientAuthentication
    fun updateAdImmunityRemaining(assetId: String, remainingMs: Long?)
    fun setPreferredAudioLanguage(language: String?)
    fun setPreferredSubtitleSize(subtitleSize: SubtitleSize)
    fun getPlayerConfig(playerMode: PlayerMode, offlineEventSenderEnabled: Boolean): PlayerConfig
    /**
     * Takes a ClientConfig as input, so one must already be built, for example through
     * getClientConfig, before playback options can be derived.
     */
    fun getPlaybackOptions(
        clientConfig: ClientConfig,
        ignoreSkipAd: Boolean,
        isAutoStart: Boolean,
        isBackgroundPlay: Boolean,
        startTimePositionMs: Long,
        forceResumePosition: Boolean,
        enablePlayheadThreshold: Boolean,
        contentId: String?,
    ): PlaybackOptions
    fun getClientConfig(playerMode: PlayerMode, context: Context, displayMetrics: DisplayMetrics): ClientConfig
    fun setPreferredSubtitleLanguage(language: String?)
}
