/*
 * Watches the trailer player's state for the fragment: on PLAYING it fades out the background
 * image and fades in the player surface, and on ENDED it releases the player.
 */
package se.tv4.tv4play.ui.tv.page

import kotlinx.coroutines.flow.collectLatest
import se.tv4.tv4play.ui.common.player.trailer.TrailerPlayerState
import se.tv4.tv4play.ui.common.widgets.view.fadeIn
import se.tv4.tv4play.ui.common.widgets.view.fadeOut
import timber.log.Timber

internal suspend fun BaseContentPageFragment.collectTrailerPlayerState() {
    // collectLatest cancels an unfinished block when a newer state arrives, and the call suspends
    // until the flow ends or the coroutine is cancelled.
    trailerPlayer.playerState.collectLatest { state ->
        Timber.d("Trailer player state: $state")
        when (state) {
            TrailerPlayerState.PLAYING -> {
                Timber.d("Show: Trailer player")
                binding.apply {
                    backgroundImage.fadeOut(duration = 300L)

                    playerSurfaceView.fadeIn(300L)
                }
            }
            TrailerPlayerState.ENDED -> {
                releasePlayer(true)
            }
            else -> { }
        }
    }
}
