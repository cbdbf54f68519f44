package se.tv4.tv4play.ui.tv.player

import androidx.compose.runtime.Composable

/**
 * Shows the channel selector again with the same close callback, as a recomposition of
 * ChannelSelector does.
 */
class TvPlayerComposeLambda(
    private val activity: TvPlayerActivity,
    private val close: () -> Unit
) {
    @Composable
    fun Content() {
        activity.ChannelSelector(close)
    }
}
