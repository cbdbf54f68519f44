/*
 * Builds what the player is set up with on phones and tablets: a PlayerConfig, the PlaybackOptions
 * for one start of playback, and a ClientConfig for the device and user. Values are read from the
 * stores on each call. BasePlayerConfigurationProvider supplies buildPlayerConfig, isExcludedModel
 * and the tracking and advertising ids.
 */
package se.tv4.tv4play.ui.mobile.player.config

import android.content.Context
import android.util.DisplayMetrics
import se.tv4.nordicplayer.config.ClientConfig
import se.tv4.nordicplayer.config.DeviceType
import se.tv4.nordicplayer.config.PlayerConfig
import se.tv4.nordicplayer.config.PlayerMode
import se.tv4.nordicplayer.video.LiveStreamVariant
import se.tv4.nordicplayer.video.PlaybackOptions
import se.tv4.tv4play.api.remoteconfig.RemoteConfigCache
import se.tv4.tv4play.api.storage.AdvertisingSettingsStore
import se.tv4.tv4play.api.storage.EngineeringSettingsStore
import se.tv4.tv4play.api.storage.PlayerSettingsStore
import se.tv4.tv4play.api.storage.UserStore
import se.tv4.tv4play.app.util.ClientIdentity
import se.tv4.tv4play.domain.model.config.AdProvider
import se.tv4.tv4play.services.account.AuthService
import se.tv4.tv4play.ui.common.player.config.BasePlayerConfigurationProvider
import timber.log.Timber

class MobilePlayerConfigurationProvider(
    adSettingsStore: AdvertisingSettingsStore,
    private val playerSettingsStore: PlayerSettingsStore,
    private val engineeringSettingsStore: EngineeringSettingsStore,
    authService: AuthService,
    clientIdentity: ClientIdentity,
    configCache: RemoteConfigCache,
    private val userStore: UserStore,
    isTablet: Boolean,
    private val appVersion: String,
) : BasePlayerConfigurationProvider(
    configCache,
    authService,
    clientIdentity,
    userStore,
    adSettingsStore,
    playerSettingsStore,
    isTablet,
) {
    override fun getPlayerConfig(playerMode: PlayerMode, isAdImmunityEnabledOverride: Boolean): PlayerConfig {
        return buildPlayerConfig(
            playerMode = playerMode,
            isTv = false,
            provider = when {
                // The engineering override forces PULSE as the ad provider; otherwise null is
                // passed on to buildPlayerConfig.
                engineeringSettingsStore.shared.isForcePulse -> AdProvider.PULSE
                else -> null
            },
        )
    }

    override fun getPlaybackOptions(
        clientConfig: ClientConfig,
        autoStart: Boolean,
        isMuted: Boolean,
        isResumePlayback: Boolean,
        initialPositionMs: Long,
        isLiveStream: Boolean,
        isLiveSeekingEnabled: Boolean,
        contentKey: String?,
    ): PlaybackOptions {
        // Muted playback always starts from 0 and drops the requested position; e.g. a request for
        // 90000 ms gives 0 when muted and 90000 when not.
        val initialPositionMsvalue = if (isMuted) {
            0L
        } else {
            initialPositionMs
        }

        // Non-live content uses ORIGIN; a muted live stream starts from START, while an unmuted
        // one joins at LIVE.
        val liveStreamPlayState = if (!isLiveStream) {
            LiveStreamVariant.ORIGIN
        } else if (isMuted) {
            LiveStreamVariant.START
        } else {
            LiveStreamVariant.LIVE
        }

        // The stored remaining ad immunity, in ms, is used only when it belongs to this content. A
        // null contentKey or a different stored asset id yields null.
        val immunitySeconds = playerSettingsStore.adImmunityRemainingMs?.takeIf {
            contentKey != null && playerSettingsStore.adImmunityRemainingAssetId == contentKey
        }
        Timber.d("Initial ad immunity: $immunitySeconds")

        // An empty stored audio language falls back to DEFAULT_AUDIO_LANGUAGE, and an empty
        // subtitle language becomes null. Prerolls are skipped on excluded models or when the
        // start position is above 1 ms; e.g. resuming at 30000 ms skips them, but a muted start at
        // 0 does not.
        return PlaybackOptions(
            audioLanguage = playerSettingsStore.audioLanguage.ifEmpty { DEFAULT_AUDIO_LANGUAGE },
            subtitleLanguage = playerSettingsStore.subtitleLanguage.takeIf { it.isNotEmpty() },
            subtitleSize = playerSettingsStore.subtitleSize,
            autoStart = autoStart,
            startPositionMs = initialPositionMsvalue,
            usedLiveStreamVariant = liveStreamPlayState,
            ignorePrerolls = isExcludedModel() || initialPositionMsvalue > 1,
            isResumePlayback = isResumePlayback,
            startPaused = false,
            enableLiveSeeking = isLiveSeekingEnabled,
            initialAdImmunityMs = immunitySeconds
        )
    }

    override fun getClientConfig(
        playerMode: PlayerMode,
        context: Context,
        displayMetrics: DisplayMetrics
    ): ClientConfig {
        // An empty user id is sent as DEFAULT_USER_ID. The user is read from userStore twice, once
        // for the id and once for the generic ads flag.
        return ClientConfig(
            appVersion = appVersion,
            deviceType = if (isTablet) {
                DeviceType.TABLET
            } else {
                DeviceType.MOBILE
            },
            screenWidth = displayMetrics.widthPixels,
            screenHeight = displayMetrics.heightPixels,
            userId = userStore.getUser().userId.id.ifEmpty { DEFAULT_USER_ID },
            userPersistentId = getUserTrackingId(),
            userAdvertisingId = getAdvertisingId(),
            useGenericAds = userStore.getUser().genericAds,
            playerMode = playerMode
        )
    }

    companion object {
        private const val DEFAULT_AUDIO_LANGUAGE = "fi"
        private const val DEFAULT_USER_ID = "-1"
    }
}
