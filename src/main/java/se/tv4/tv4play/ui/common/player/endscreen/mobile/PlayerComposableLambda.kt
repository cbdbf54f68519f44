/*
 * Holds two untyped values that, when invoked as a composable, are cast and passed to one of five
 * targets chosen by switchIndex. Index 0 is the page indicator, 1 is load-error handling, 2 is
 * channel metadata, 3 is the full-screen cast status, and any other value goes to the clip cast
 * status.
 */
package se.tv4.tv4play.ui.common.player.endscreen.mobile

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import se.tv4.nordicplayer.player.Player
import se.tv4.nordicplayer.player.cast.CastProvider
import se.tv4.tv4play.ui.common.player.viewmodel.PlayerViewModel
import se.tv4.tv4play.ui.common.util.handlePlayerLoadErrors
import se.tv4.tv4play.ui.mobile.player.ChannelMetadata
import se.tv4.tv4play.ui.mobile.player.FullScreenPlayerFragment
import se.tv4.tv4play.ui.mobile.player.cliplayer.ClipPlayerFragment

class PlayerComposableLambda(
    val receiver: Any?,
    val argument: Any?,
    val changedFlags: Int,
    val switchIndex: Int,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        when(switchIndex) {
            // A null receiver falls back to the empty Modifier, but argument must be a non-null
            // PagerState.
            0 -> PageIndicator(receiver as Modifier? ?: Modifier, argument as PagerState)
            1 -> handlePlayerLoadErrors(receiver as Player, argument as PlayerViewModel)
            2 -> ChannelMetadata(receiver as String, argument as PlayerViewModel)
            3 -> (receiver as FullScreenPlayerFragment).renderCastStatus(argument as CastProvider?)
            else -> (receiver as ClipPlayerFragment).showCastStatus(argument as CastProvider?)
        }
    }
}
