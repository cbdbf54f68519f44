/*
 * Supplies the TV-specific player setup on top of BasePlayerConfigurationProvider through three
 * independent overrides. One builds the player config, with an optional forced ad provider. One
 * turns call flags and stored player settings into playback options. One describes the device and
 * the current user for the client config. The stores are read on every call.
 */
package se.tv4.tv4play.ui.tv.player.config

import android.content.Context
import android.util.DisplayMetrics
import se.tv4.nordicplayer.config.ClientConfig
import se.tv4.nordicplayer.config.DeviceType
import se.tv4.nordicplayer.config.PlayerConfig
import se.tv4.nordicplayer.config.PlayerMode
import se.tv4.nordicplayer.config.PlayerSettings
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

class TVPlayerConfigurationProvider(
    adSettingsStore: AdvertisingSettingsStore,
    val playerSettingsStore: PlayerSettingsStore,
    authService: AuthService,
    clientIdentity: ClientIdentity,
    configCache: RemoteConfigCache,
    val engineeringSettingsStore: EngineeringSettingsStore,
    val userStore: UserStore,
    val appVersion: String,
) : BasePlayerConfigurationProvider(
    configCache = configCache,
    authService = authService,
    clientIdentity = clientIdentity,
    userStore = userStore,
    adSettingsStore = adSettingsStore,
    playerSettingsStore = playerSettingsStore,
    false
) {
    override fun getPlayerConfig(
        playerMode: PlayerMode,
        useFirstPartyId: Boolean
    ): PlayerConfig {
        // The engineering flag forces PULSE; null leaves the choice of provider to
        // buildPlayerConfig.
        val preferredAdProvider =
            if (engineeringSettingsStore.shared.isForcePulse) AdProvider.PULSE
            else null

        val config = buildPlayerConfig(
            playerMode = playerMode,
            isTv = true,
            provider = preferredAdProvider
        )

        val playerSettings: PlayerSettings = config.playerSettings

        // The built config is reassembled with a fixed first argument, and its other parts are
        // passed through unchanged.
        return PlayerConfig(
            "Katsomo",
            config.playbackApiConfig,
            config.adsConfig,
            config.trackingConfig,
            playerSettings
        )
    }

    override fun getPlaybackOptions(
        clientConfig: ClientConfig,
        autoplay: Boolean,
        autoresume: Boolean,
        resume: Boolean,
        position: Long,
        isLive: Boolean,
        isSeekable: Boolean,
        previousStreamId: String?,
    ): PlaybackOptions {
        // With autoresume the start position is always 0. For example, position 120000 starts at
        // 120000 when autoresume is false and at 0 when it is true.
        val forcedAutoresume = if (autoresume) 0L else position
        val startPosition = forcedAutoresume

        // Non-live streams use ORIGIN whatever the flags. Live streams use START with autoresume
        // and LIVE otherwise.
        val liveStreamVariant =
            if (isLive.not()) {
                LiveStreamVariant.ORIGIN
            } else if (autoresume) {
                LiveStreamVariant.START
            } else {
                LiveStreamVariant.LIVE
            }

        // The stored position only applies to the stream it was saved for
        val storedPosition = playerSettingsStore.adImmunityRemainingMs?.takeIf {
            // A null previousStreamId always discards the stored value. A value saved for stream
            // "a" while previousStreamId is "b" also yields a null initialAdImmunityMs.
            previousStreamId != null && playerSettingsStore.adImmunityRemainingAssetId == previousStreamId
        }

        // An empty audio language falls back to "fi", and an empty subtitle language becomes null.
        // Prerolls are skipped on a tablet, or on resume with a start above 1 ms. For example,
        // resume with autoresume true starts at 0, so prerolls still play unless isTablet.
        return PlaybackOptions(
            audioLanguage = playerSettingsStore.audioLanguage.ifEmpty { "fi" },
            subtitleLanguage = playerSettingsStore.subtitleLanguage.takeIf { it.isNotEmpty() },
            subtitleSize = playerSettingsStore.subtitleSize,
            autoStart = autoplay,
            startPositionMs = startPosition,
            usedLiveStreamVariant = liveStreamVariant,
            ignorePrerolls = isTablet || (resume && startPosition > 1L),
            isResumePlayback = resume,
            enableLiveSeeking = isSeekable,
            initialAdImmunityMs = storedPosition,
        )
    }

    override fun getClientConfig(
        playerMode: PlayerMode,
        context: Context,
        displayMetrics: DisplayMetrics
    ): ClientConfig {
        // An empty user id is sent as "-1". getUser is called separately for the id and for
        // genericAds.
        return ClientConfig(
            appVersion = appVersion,
            deviceType = DeviceType.TV,
            screenWidth = displayMetrics.widthPixels,
            screenHeight = displayMetrics.heightPixels,
            userId = userStore.getUser().userId.id.takeIf { it.isNotEmpty() } ?: "-1",
            userPersistentId = getUserTrackingId(),
            userAdvertisingId = getAdvertisingId(),
            useGenericAds = userStore.getUser().genericAds,
            playerMode = playerMode
        )
    }
}
