package se.tv4.tv4play.ui.mobile.player

import kotlinx.coroutines.flow.collectLatest
import se.tv4.nordicplayer.player.Player
import se.tv4.nordicplayer.player.reportErrorMessage

internal suspend fun FullScreenPlayerFragment.PlayerStateCollector(
    contentId: String?,
    player: Player,
) {
    // collectLatest drops any earlier report still running when a newer error arrives. A null
    // error does nothing.
    playerEpisodesViewModel.assetError.collectLatest { error ->
        if (error != null) {
            // A null contentId is reported as an empty string.
            reportErrorMessage(player, contentId.orEmpty(), error)
            // The error has been handed to the player, so it is cleared.
            playerEpisodesViewModel.assetFlow.value = null
        }
    }
}
