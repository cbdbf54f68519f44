/*
 * Wraps a call to the fragment's ChannelSelector composable in a composable function object, so
 * the selector can be drawn again with the same tracking page name and close callback.
 */
package se.tv4.tv4play.ui.mobile.player

import androidx.compose.runtime.Composable

/**
 * Recomposition callback for the channel selector; [changed] holds the original change flags.
 */
class EndCreditsComposableFunction(
    val fragment: FullScreenPlayerFragment,
    val trackingPageName: String,
    val close: () -> Unit,
    val changed: Int,
    val caseIndex: Int,

) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        // Both branches pass the same captured arguments, so the drawn selector does not depend on
        // caseIndex.
        when (caseIndex) {
            0 -> {
                fragment.ChannelSelector(
                    trackingPageName,
                    close,
                )
            }

            else -> {
                fragment.ChannelSelector(
                    trackingPageName,
                    close,
                )
            }
        }
    }

}
