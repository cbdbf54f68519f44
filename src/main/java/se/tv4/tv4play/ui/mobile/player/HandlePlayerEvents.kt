package se.tv4.tv4play.ui.mobile.player

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import se.tv4.nordicplayer.player.Player
import se.tv4.nordicplayer.state.PlaybackException

/**
 * Starts the player's event handling in the fragment's view lifecycle: playback errors go through
 * [HandlePlayerEventsCoroutine] to [onError], the chosen audio and subtitle languages and subtitle
 * size are stored as preferences, and the remaining ad immunity is stored under [contentId].
 */
internal fun FullScreenPlayerFragment.handlePlayerEvents(
    player: Player,
    contentId: String?,
    onError: (PlaybackException) -> Unit,
) {
    val scope = viewLifecycleOwner.lifecycleScope
    scope.launch { HandlePlayerEventsCoroutine(player, this@handlePlayerEvents, onError)() }
    scope.launch { observeAudioLanguage(player, this@handlePlayerEvents) }
    scope.launch { observeSubtitleLanguage(player, this@handlePlayerEvents) }
    scope.launch { handleSubtitleSize(player) }
    contentId?.let { key -> scope.launch { savePositions(player, key) } }
}
