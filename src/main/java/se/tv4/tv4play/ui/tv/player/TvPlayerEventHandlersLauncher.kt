/*
 * Starts the player's event handlers on the activity's lifecycle scope and then initializes the
 * stream tracker. Each handler gets its own coroutine, so invoke returns as soon as they are
 * launched. The handlers are cancelled together with that scope.
 */
package se.tv4.tv4play.ui.tv.player

import androidx.compose.runtime.MutableState
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import se.tv4.nordicplayer.player.Player
import se.tv4.tv4play.services.tracking.legacy.tv4.streaming.StreamPlayerTracker
import timber.log.Timber

class TvPlayerEventHandlersLauncher(
    private val activity: TvPlayerActivity,
    private val player: Player,
    private val contentId: String?,
    private val stateHolder: MutableState<TvPlayerUiState>
) {
    suspend operator fun invoke() {
        Timber.Forest.d("handlePlayerEvents: $player")

        // Separate launches mean that a handler that suspends does not hold up the others.
        activity.lifecycleScope.launch {
            handlePlayerEvents(
                player,
                activity,
                stateSetterCallback = object : StateCallback<TvPlayerUiState> {
                    // Each update reads the current UI state, applies the handler's transform and
                    // stores the result.
                    override fun invoke(callback: (TvPlayerUiState) -> TvPlayerUiState) {
                        stateHolder.value = callback(stateHolder.value)
                    }
                },
            )
        }

        activity.lifecycleScope.launch {
            activity.handleAudioLanguageEvents(player)
        }

        activity.lifecycleScope.launch {
            activity.handleAudioLanguageChangeEvents(player)
        }

        activity.lifecycleScope.launch {
            storePreferredSubtitleLanguage(player, activity)
        }

        activity.lifecycleScope.launch {
            activity.handleSubtitleSizeEvents(player)
        }

        activity.lifecycleScope.launch {
            PlaybackEventLogger(player, activity).run()
        }

        activity.lifecycleScope.launch {
            reportPlayerPosition(player, activity)
        }

        // storeAdImmunityRemaining needs a content id; with a null id it is never started.
        contentId?.let {
            activity.lifecycleScope.launch {
                storeAdImmunityRemaining(contentId, player, activity)
            }
        }

        // This call is not launched. It runs directly in invoke after every handler has been
        // launched and receives the lifecycle scope to use for its coroutines.
        activity.streamPlayerTracker
            .initialize(player = player, coroutineScope = activity.lifecycleScope)
    }
}
