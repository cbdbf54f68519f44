package se.tv4.tv4play.ui.tv.player

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags

class TvPlayerComposeLambda(
    private val activity: TvPlayerActivity,
    private val close: () -> Unit,
    private val value: Int,
    private val mode: Int
) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, changed: Int) {
        with(composer) {
            when (mode) {
                // ORs bit 1 into value and passes it through updateChangedFlags, as Compose
                // restart lambdas do when re-invoking ChannelSelector with the same close
                // callback.
                0 -> activity.ChannelSelector(close, composer, updateChangedFlags(value or 1))
                else -> activity.ChannelSelector(close, composer, updateChangedFlags(value or 1))
            }
        }
    }
}
