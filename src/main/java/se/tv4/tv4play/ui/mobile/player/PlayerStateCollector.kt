package se.tv4.tv4play.ui.mobile.player

import androidx.lifecycle.asFlow
import kotlinx.coroutines.flow.collectLatest
import se.tv4.nordicplayer.player.Player
import se.tv4.nordicplayer.player.handlePlaybackError
import se.tv4.tv4play.ui.common.player.model.ContentState

internal suspend fun FullScreenPlayerFragment.PlayerStateCollector(
    contentId: String?,
    player: Player,
) {
    // collectLatest drops any earlier report still running when a newer error arrives. States
    // other than a load error do nothing.
    playerViewModel.contentStateSource.asFlow().collectLatest { state ->
        val error = (state as? ContentState.LoadError)?.exception
        if (error != null) {
            // A null contentId is reported as an empty string.
            player.handlePlaybackError(contentId.orEmpty(), error)
        }
    }
}
