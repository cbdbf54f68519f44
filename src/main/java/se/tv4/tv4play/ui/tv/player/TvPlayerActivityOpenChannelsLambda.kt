/*
 * Composable wrapper that shows the activity's channel selector and passes the dismiss callback
 * through unchanged.
 */
package se.tv4.tv4play.ui.tv.player

import androidx.compose.runtime.Composable

class TvPlayerActivityOpenChannelsLambda(
    private val activity: TvPlayerActivity,
    private val onDismiss: () -> Unit
) {
    @Composable
    operator fun invoke() {
        activity.ChannelSelector(onDismiss)
    }
}
