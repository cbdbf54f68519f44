package se.tv4.tv4play.ui.mobile.player

import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import se.tv4.nordicplayer.player.Player

/**
 * Collects the player's remaining ad immunity, skipping nulls and repeated values,
 * and forwards each one to [savePosition].
 */
internal suspend fun FullScreenPlayerFragment.savePositions(player: Player, key: String) {
    // Every value goes under the same key; equal consecutive values are stored once, and a newer
    // value cancels an unfinished store.
    player.adImmunity
        .filterNotNull()
        .distinctUntilChanged()
        .collectLatest { position -> savePosition(key, position) }
}
