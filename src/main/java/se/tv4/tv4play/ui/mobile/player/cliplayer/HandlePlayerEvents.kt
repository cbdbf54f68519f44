package se.tv4.tv4play.ui.mobile.player.cliplayer

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import se.tv4.nordicplayer.player.Player
import se.tv4.nordicplayer.state.PlaybackException

/**
 * Starts the clip player's event handling in the fragment's view lifecycle: playback errors go
 * through [PlayerErrorHandler] to [onError], the subtitle size is stored as a preference, and the
 * ad immunity is stored under [assetId].
 */
internal fun ClipPlayerFragment.handlePlayerEvents(
    player: Player,
    assetId: String?,
    onError: (PlaybackException) -> Unit,
) {
    val scope = viewLifecycleOwner.lifecycleScope
    scope.launch { player.error.collectLatest { PlayerErrorHandler(this@handlePlayerEvents, onError)(it) } }
    scope.launch { SubtitleEventsLauncher(this@handlePlayerEvents, player).start() }
    assetId?.let { key -> scope.launch { AdImmunityEventsLauncher(this@handlePlayerEvents, player, key).start() } }
}
