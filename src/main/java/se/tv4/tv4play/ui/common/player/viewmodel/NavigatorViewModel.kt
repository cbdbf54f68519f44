package se.tv4.tv4play.ui.common.player.viewmodel

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import se.tv4.tv4play.domain.model.content.program.ProgramAsset
import se.tv4.tv4play.domain.model.content.recommendation.RecommendedAsset
import se.tv4.tv4play.domain.model.content.series.Episode
import se.tv4.tv4play.ui.common.player.model.AutoPlayType
import se.tv4.tv4play.ui.common.player.model.PlayerNavigatorEvent
import timber.log.Timber

/**
 * Carries the player's navigation requests from its fragments and end screens to the host: leaving
 * the player ([events], collected by the host activity, which finishes the player on each) and
 * starting the next episode in the same player ([playRequests], collected by the player fragment).
 */
class NavigatorViewModel : ViewModel() {

    /** A request to play [assetId] next in the running player. */
    data class PlayRequest(
        val assetId: String,
        val autoPlayType: AutoPlayType,
    )

    val navigationEvents = MutableSharedFlow<PlayerNavigatorEvent>(extraBufferCapacity = 1)

    val events: SharedFlow<PlayerNavigatorEvent> = navigationEvents.asSharedFlow()

    private val mutablePlayRequests = MutableSharedFlow<PlayRequest>(extraBufferCapacity = 1)

    val playRequests: SharedFlow<PlayRequest> = mutablePlayRequests.asSharedFlow()

    val navigator = Navigator()

    inner class Navigator {
        fun navigate(event: PlayerNavigatorEvent) {
            navigationEvents.tryEmit(event)
        }
    }

    /** The viewer chose to play the next episode now. */
    fun playNextEpisode(
        episode: Episode,
        isEndCreditsVisible: Boolean,
        currentPlaybackId: String?,
        currentPlayableAssetId: String?,
    ) {
        mutablePlayRequests.tryEmit(PlayRequest(episode.id, AutoPlayType.NONE))
    }

    /**
     * The viewer chose to watch the credits with the next episode queued: nothing starts now, the
     * next episode follows in sequence when playback finishes ([navigateToEpisode]).
     */
    fun autoplayNextEpisode(
        episode: Episode,
        currentPlaybackId: String?,
        currentPlayableAssetId: String?,
    ) {
        Timber.d("Next episode ${episode.id} follows the credits of $currentPlayableAssetId")
    }

    /** Playback finished with a next episode to follow. */
    fun navigateToEpisode(episode: Episode) {
        mutablePlayRequests.tryEmit(PlayRequest(episode.id, AutoPlayType.SEQUENCE))
    }

    /** Opens the program page of the recommended episode. */
    fun navigateToProgram(
        episode: Episode,
        isEndCreditsVisible: Boolean,
        currentPlaybackId: String?,
        currentPlayableAssetId: String?,
        currentTitle: String?,
    ) {
        val programId = episode.seriesId ?: return
        navigator.navigate(PlayerNavigatorEvent.NavigateToCDP(programId))
    }

    /** Titles that are not programs are dropped; the player maps the rest to recommendations. */
    fun navigateToRecommendedTitles(
        playbackId: String?,
        assetId: String?,
        title: String?,
        recommendedTitles: List<RecommendedAsset>,
    ) {
        navigator.navigate(
            PlayerNavigatorEvent.NavigateToRecommendedTitles(
                previousPlayingAssetId = assetId,
                previousPlayingAssetTitle = title,
                previousPlayerSessionId = playbackId,
                recommendedTitles = recommendedTitles.filterIsInstance<ProgramAsset>(),
            ),
        )
    }
}
