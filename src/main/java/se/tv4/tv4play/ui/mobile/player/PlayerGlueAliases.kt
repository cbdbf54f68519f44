package se.tv4.tv4play.ui.mobile.player

import android.app.Application
import android.view.View
import androidx.compose.foundation.layout.RowScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import se.tv4.tv4play.domain.model.content.series.SeasonWithEpisodes
import se.tv4.tv4play.domain.model.content.series.UpcomingEpisode
import se.tv4.tv4play.ui.tv.lists.basic.TV4BasicListView
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import kotlinx.coroutines.flow.StateFlow
import se.tv4.nordicplayer.player.LocalPlayerImpl
import se.tv4.nordicplayer.player.Player
import se.tv4.nordicplayer.player.cast.CastConnectionState
import se.tv4.nordicplayer.player.cast.CastProvider
import se.tv4.nordicplayer.player.cast.CastProviderImpl
import se.tv4.nordicplayer.ui.cast.getPlayerWithCasting
import se.tv4.nordicplayer.video.PlaybackOptions
import se.tv4.nordicplayer.video.Video
import se.tv4.nordicplayer.view.AdsDisplayImpl
import se.tv4.nordicplayer.state.EndCreditsState
import se.tv4.tv4play.domain.model.content.endscreen.EndScreenEpisodeRecommendation
import se.tv4.tv4play.domain.model.content.endscreen.EndScreenRecommendation
import se.tv4.tv4play.domain.model.content.pnc.PushNextContent
import se.tv4.tv4play.ui.tv.player.TvPlayerActivity
import se.tv4.tv4play.domain.model.content.parental.ParentalRating
import se.tv4.tv4play.domain.model.content.playable.PlayableAsset
import se.tv4.tv4play.services.tracking.legacy.tv4.streaming.StreamPlayerTracker
import se.tv4.tv4play.ui.common.player.model.AutoPlayType
import se.tv4.tv4play.ui.common.player.viewmodel.PlayerEpisodesViewModel
import se.tv4.tv4play.ui.common.player.viewmodel.PlayerViewModel
import se.tv4.tv4play.ui.common.util.handlePlayerLoadErrors

// Members the player's composable pieces call under other names, pointed at the ones the player
// library, the view models and FullScreenPlayerFragment have.

internal val CastProvider.connectionStateFlow: StateFlow<CastConnectionState>
    get() = connectionState

// The app's only cast provider is the library's own implementation.
@Composable
internal fun getPlayerWithCasting(
    castConnectionState: CastConnectionState,
    initialPlayer: LocalPlayerImpl,
    castProvider: CastProvider,
    application: Application,
    adsDisplay: AdsDisplayImpl,
    basePlaybackOptions: PlaybackOptions,
): Player = getPlayerWithCasting(
    castConnectionState,
    initialPlayer,
    castProvider as CastProviderImpl,
    application,
    adsDisplay,
    basePlaybackOptions,
)

internal val Video.id: String
    get() = assetId

internal fun StreamPlayerTracker.setup(videoId: String, title: String, pageName: String, autoPlayType: AutoPlayType) =
    setUp(videoId, title, pageName, autoPlayType)

// The episodes of the playing episode's series, with its season selected.
internal fun PlayerEpisodesViewModel.selectSeason(seriesId: String?, seasonId: String?) =
    fetchProgramAsset(seriesId, seasonId)

@Composable
internal fun Player.handlePlayerLoadErrors(playerViewModel: PlayerViewModel) =
    handlePlayerLoadErrors(this, playerViewModel)

@Composable
internal fun FullScreenPlayerFragment.showPlayer(
    player: Player,
    assetId: String?,
    retry: () -> Unit,
    videoAlreadyStarted: Boolean,
    recommendedRating: ParentalRating?,
    endScreenRecommendation: EndScreenRecommendation?,
) = Player(player, assetId.orEmpty(), retry, videoAlreadyStarted, recommendedRating, endScreenRecommendation)

@Composable
internal fun FullScreenPlayerFragment.showEndScreen(
    modifier: Modifier,
    exoPlayer: Player,
    playableAsset: PlayableAsset?,
    endScreenRecommendation: EndScreenRecommendation?,
) = showEndScreen(modifier, exoPlayer, playableAsset, endScreenRecommendation)

// The end-screen composables of both players under the names the composable glue uses.
@Composable
internal fun FullScreenPlayerFragment.showAutoplayNextEpisode(
    currentPlaybackId: String?,
    currentPlayableAsset: PlayableAsset?,
    recommendation: EndScreenEpisodeRecommendation,
    endCreditsState: EndCreditsState,
) = ShowAutoplayNextEpisode(currentPlaybackId, currentPlayableAsset, recommendation, endCreditsState)

@Composable
internal fun FullScreenPlayerFragment.showAutoPlaySameProgramEndCredits(
    currentPlaybackId: String?,
    currentPlayableAssetId: String?,
    recommendation: EndScreenEpisodeRecommendation,
    endCreditsState: EndCreditsState,
) = ShowAutoPlaySameProgramNextEpisode(currentPlaybackId, currentPlayableAssetId, recommendation, endCreditsState)

@Composable
internal fun FullScreenPlayerFragment.showAutoPlayOtherProgramEndCredits(
    currentPlaybackId: String?,
    currentPlayableAssetId: String?,
    currentTitle: String?,
    recommendation: EndScreenEpisodeRecommendation,
    endCreditsState: EndCreditsState,
) = ShowAutoPlayOtherProgramNextEpisode(currentPlaybackId, currentPlayableAssetId, currentTitle, recommendation, endCreditsState)

@Composable
internal fun TvPlayerActivity.showAutoPlayNextEpisode(
    providerId: String?,
    playableAsset: PlayableAsset?,
    episodeRecommendation: EndScreenEpisodeRecommendation,
    endCreditsState: EndCreditsState,
) = ShowAutoplayNextEpisode(providerId, playableAsset, episodeRecommendation, endCreditsState)

@Composable
internal fun TvPlayerActivity.showAutoPlaySameProgramNextEpisode(
    providerId: String?,
    videoAssetId: String?,
    episodeRecommendation: EndScreenEpisodeRecommendation,
    endCreditsState: EndCreditsState,
) = ShowAutoPlaySameProgramNextEpisode(providerId, videoAssetId, episodeRecommendation, endCreditsState)

// A missing asset id or title reaches the TV screen as an empty text.
@Composable
internal fun TvPlayerActivity.showAutoPlayOtherProgramNextEpisode(
    providerId: String?,
    videoAssetId: String?,
    title: String?,
    episodeRecommendation: EndScreenEpisodeRecommendation,
    endCreditsState: EndCreditsState,
) = ShowAutoPlayOtherProgramNextEpisode(providerId, videoAssetId.orEmpty(), title.orEmpty(), episodeRecommendation, endCreditsState)

@Composable
internal fun TvPlayerActivity.endScreenOverlay(
    modifier: Modifier,
    player: Player,
    pushNextContent: PushNextContent?,
    playableAsset: PlayableAsset?,
    endScreenRecommendation: EndScreenRecommendation?,
) = ShowNextClipsView(modifier, player, pushNextContent, playableAsset, endScreenRecommendation)

// The episode row's settings and the selector's season and upcoming episode under the names the
// episode selector uses.
internal fun TV4BasicListView.setDistanceBetweenItems(distance: Int) {
    distanceBetweenItems = distance
}

internal fun TV4BasicListView.setFirstItemBeginDistance(distance: Int) {
    firstItemBeginDistance = distance
}

internal fun TV4BasicListView.setOnInterceptFocusSearch(
    listener: (focused: View?, dir: Int, foundNext: View?, changedFocus: Boolean, notInOriginalParent: Boolean) -> View?,
) {
    onInterceptFocusSearch = listener
}

internal val PlayerEpisodesViewModel.selectedSeason: StateFlow<SeasonWithEpisodes?>
    get() = season

// The view model keeps the series' upcoming episode in its series state.
internal val PlayerEpisodesViewModel.upcomingEpisode: Flow<UpcomingEpisode?>
    get() = series.map { it as? UpcomingEpisode }

@Composable
internal fun FocusableTabTextButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    underlined: Boolean,
    content: @Composable (RowScope.() -> Unit),
) = se.tv4.nordicplayer.ui.FocusableTabTextButton(
    onClick = onClick,
    modifier = modifier,
    selected = underlined,
    content = content,
)
