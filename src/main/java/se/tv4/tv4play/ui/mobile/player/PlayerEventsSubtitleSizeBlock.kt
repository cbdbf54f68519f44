package se.tv4.tv4play.ui.mobile.player

import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.mapNotNull
import se.tv4.nordicplayer.player.Player
import se.tv4.nordicplayer.state.SubtitleSize

/**
 * Collects the player's subtitle sizes, skipping nulls and repeated values,
 * and forwards each one to [collectSubtitleSize].
 */
internal suspend fun FullScreenPlayerFragment.handleSubtitleSize(player: Player) {
    // collectLatest cancels an unfinished update when a newer size arrives, so only the latest
    // size surely reaches the provider.
    player.subtitleSize
        .mapNotNull { it }
        .distinctUntilChanged()
        .collectLatest { subtitleSize: SubtitleSize -> collectSubtitleSize(subtitleSize) }
}
