package se.tv4.tv4play.ui.tv.player

import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import se.tv4.nordicplayer.player.Player
import se.tv4.nordicplayer.state.EndCreditsState
import se.tv4.nordicplayer.state.PlaybackException

/**
 * The TV player's state its event handlers keep: the last playback error, if any.
 */
data class TvPlayerUiState(
    val playbackError: PlaybackException? = null,
)

/**
 * Hands a state update (old state to new) to the holder of the state.
 */
interface StateCallback<T> {
    operator fun invoke(callback: (T) -> T)
}

// The player event handlers TvPlayerEventHandlersLauncher starts, each in its own coroutine; they end
// with the activity's lifecycle scope.

/**
 * Playback errors are acted on by ErrorCollector (logged; closing the player or the geo dialog by
 * type); the ones it hands on become the error state.
 */
internal suspend fun handlePlayerEvents(
    player: Player,
    activity: TvPlayerActivity,
    stateSetterCallback: StateCallback<TvPlayerUiState>,
) = PlayerErrorEvents(player, activity) { error ->
    stateSetterCallback { state -> state.copy(playbackError = error) }
}.run()

/** The chosen subtitle language is stored as the preferred one. */
internal suspend fun storePreferredSubtitleLanguage(player: Player, activity: TvPlayerActivity) {
    player.subtitleLanguage.collect(PreferredSubtitleUpdater(activity))
}

/**
 * The remaining ad immunity is stored under contentId; repeated values are stored once and a
 * newer value cancels an unfinished store.
 */
internal suspend fun storeAdImmunityRemaining(contentId: String, player: Player, activity: TvPlayerActivity) =
    player.adImmunity
        .filterNotNull()
        .distinctUntilChanged()
        .collectLatest { remainingMs -> activity.playerConfigurationProvider.updateAdImmunityRemaining(contentId, remainingMs) }

/**
 * The position, with whether the end credits have started, goes to the player view model, which
 * loads the end screen's recommendation from it (as the phone player's initPlayer does).
 */
internal suspend fun reportPlayerPosition(player: Player, activity: TvPlayerActivity) =
    combine(player.currentPosition.filterNotNull(), player.endCreditsState) { position, endCreditsState ->
        activity.playerViewModel.updatePlayerPosition(position, endCreditsState != EndCreditsState.END_CREDITS_NOT_STARTED)
    }.collect()
