package se.tv4.tv4play.ui.common.player.endscreen.mobile

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier
import se.tv4.nordicplayer.player.Player
import se.tv4.nordicplayer.player.cast.CastProvider
import se.tv4.tv4play.ui.common.player.viewmodel.PlayerViewModel
import se.tv4.tv4play.ui.common.util.handlePlayerLoadErrors
import se.tv4.tv4play.ui.mobile.player.ChannelMetadata
import se.tv4.tv4play.ui.mobile.player.FullScreenPlayerFragment
import se.tv4.tv4play.ui.mobile.player.cliplayer.ClipPlayerFragment

/**
 * Holds an untyped receiver and argument. switchIndex decides which composable they are cast for,
 * so a mismatched pair throws ClassCastException when invoked.
 */
class PlayerComposableLambda(
    val receiver: Any?,
    val argument: Any?,
    val changedFlags: Int,
    val switchIndex: Int,
) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, extraFlags: Int) {
        when(switchIndex) {
            // The receiver may be null here. The argument must be a non-null PagerState.
            0 -> (receiver as Modifier?).PageIndicator(argument as PagerState, composer, updateChangedFlags(changedFlags or 1))
            1 -> (receiver as Player).handlePlayerLoadErrors(argument as PlayerViewModel, composer, updateChangedFlags(changedFlags or 1))
            2 -> (receiver as String).ChannelMetadata(argument as PlayerViewModel, composer, updateChangedFlags(changedFlags or 1))
            // The CastProvider argument may be null in this case and in the else case.
            3 -> (receiver as FullScreenPlayerFragment).renderCastStatus(argument as CastProvider?, composer, updateChangedFlags(changedFlags or 1))
            else -> (receiver as ClipPlayerFragment).showCastStatus(argument as CastProvider?, composer, updateChangedFlags(changedFlags or 1))
        }
    }
}
