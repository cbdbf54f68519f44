/*
 * Replays one of three header composables, chosen by mode, by casting the single target it holds.
 * Mode 0 passes the target to the recommendation header as a click callback, and mode 1 applies
 * the orientation of a ClipPlayerFragment. Any other mode draws the next clips list of a
 * TvPlayerActivity.
 */
package se.tv4.tv4play.ui.common.player.endscreen

import androidx.compose.runtime.Composable
import se.tv4.tv4play.ui.mobile.player.cliplayer.ClipPlayerFragment
import se.tv4.tv4play.ui.tv.player.TvPlayerActivity

class EndScreenHeaderContent(
    @JvmField val target: Any, /* () -> Unit, ClipPlayerFragment or TvPlayerActivity, depending on mode */
    @JvmField val changedFlags: Int,
    @JvmField val mode: Int,
) : @Composable () -> Unit {
    @Suppress("UNCHECKED_CAST")
    @Composable
    override fun invoke() = when (mode) {
        0 -> MobileEndScreenRecommendationHeader(
            target as () -> Unit,
        )
        1 -> {
            val clipPlayerFragment = target as ClipPlayerFragment
            clipPlayerFragment.ApplyOrientation()
        }
        else -> {
            val tvPlayerActivity = target as TvPlayerActivity
            tvPlayerActivity.NextClipsList()
        }
    }
}
