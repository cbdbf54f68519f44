/*
 * Stores the subtitle size derived from the player's videoSize as the preferred subtitle size, but
 * only while the activity is resumed.
 */
package se.tv4.tv4play.ui.tv.player

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import se.tv4.nordicplayer.player.Player
import timber.log.Timber

internal suspend fun TvPlayerActivity.handleSubtitleSizeEvents(player: Player) {
    lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
        // distinctUntilChanged skips a size equal to the one just before it, so the provider is
        // written only on a real change.
        SubtitleSizeFlow(player.videoSize).distinctUntilChanged().collectLatest { subtitleSize ->
            Timber.i("Preferred subtitle size updated: $subtitleSize")
            playerConfigurationProvider.setPreferredSubtitleSize(subtitleSize)
        }
    }
}
