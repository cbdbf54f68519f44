/*
 * Builds a ThresholdScrollListener, passing the threshold and callback through unchanged.
 */
package se.tv4.tv4play.ui.common.widgets.recyclerview

object ThresholdScrollListenerFactory {
    fun toScrollThresholdListener(threshold: Int, callback: () -> Unit) =
        ThresholdScrollListener(
            threshold,
            callback
        )
}
