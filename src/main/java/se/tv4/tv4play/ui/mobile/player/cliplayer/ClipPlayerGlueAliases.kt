package se.tv4.tv4play.ui.mobile.player.cliplayer

import android.app.Application
import androidx.compose.runtime.Composable
import java.util.Calendar
import se.tv4.nordicplayer.config.ClientConfig
import se.tv4.nordicplayer.player.LocalPlayerImpl
import se.tv4.nordicplayer.player.Player
import se.tv4.nordicplayer.player.cast.CastConnectionState
import se.tv4.nordicplayer.player.cast.CastProvider
import se.tv4.nordicplayer.player.cast.CastProviderImpl
import se.tv4.nordicplayer.ui.cast.getPlayerWithCasting
import se.tv4.nordicplayer.video.PlaybackOptions
import se.tv4.nordicplayer.video.VideoPlayback
import se.tv4.nordicplayer.view.AdsDisplayImpl
import se.tv4.tv4play.domain.model.content.misc.Duration
import se.tv4.tv4play.domain.util.DateTimeUtils
import se.tv4.tv4play.services.tracking.legacy.tv4.streaming.StreamPlayerTracker
import se.tv4.tv4play.ui.common.player.config.PlayerConfigurationProvider
import se.tv4.tv4play.ui.common.player.model.AutoPlayType
import se.tv4.tv4play.ui.common.player.model.ContentState

// Members the clip player's content calls under other names, pointed at the ones the player
// library, the tracker and the configuration provider have.

// The app's only cast provider is the library's own implementation.
@Composable
internal fun getPlayerWithCasting(
    connectionState: CastConnectionState,
    localPlayer: LocalPlayerImpl,
    castProvider: CastProvider,
    application: Application,
    adsDisplay: AdsDisplayImpl,
    playbackOptions: PlaybackOptions,
): Player = getPlayerWithCasting(
    connectionState,
    localPlayer,
    castProvider as CastProviderImpl,
    application,
    adsDisplay,
    playbackOptions,
)

internal fun StreamPlayerTracker.setUp(
    assetId: String,
    assetTitle: String,
    trackingSource: String,
    autoPlayType: AutoPlayType,
) = setUp(assetId, assetTitle, trackingSource, autoPlayType)

internal fun PlayerConfigurationProvider.createPlaybackOptions(
    playerConfiguration: ClientConfig,
    isAutoPlayEnabled: Boolean,
    isStartOverVideo: Boolean,
    isResumedVideo: Boolean,
    startPositionMs: Long,
    truncateBeforeStartTime: Boolean,
    autoStart: Boolean,
    engagementAssetId: String?,
): PlaybackOptions = getPlaybackOptions(
    playerConfiguration,
    isAutoPlayEnabled,
    isStartOverVideo,
    isResumedVideo,
    startPositionMs,
    truncateBeforeStartTime,
    autoStart,
    engagementAssetId,
)

internal val ContentState.Playable.isStartOver: Boolean
    get() = isStartover

/** The current time, as asset availability is checked against it. */
internal class CurrentTimeProvider : () -> Calendar {
    override fun invoke(): Calendar = DateTimeUtils.now()
}

internal suspend fun Player.loadVideo(request: VideoPlayback, videoLoadOptions: PlaybackOptions) =
    loadVideo(request, videoLoadOptions)

// A duration's value is its short readable form, as the clip details show it.
internal val Duration.value: String
    get() = readableShort
