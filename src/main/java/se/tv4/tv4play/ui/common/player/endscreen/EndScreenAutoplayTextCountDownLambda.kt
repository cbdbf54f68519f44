/*
 * A composable that forwards its four arguments unchanged to EndScreenAutoplayTextCountDown and
 * adds no state or logic of its own.
 */
package se.tv4.tv4play.ui.common.player.endscreen

import androidx.compose.runtime.Composable

/**
 * Calls the countdown again with the same arguments.
 */
@Composable
internal fun EndScreenAutoplayTextCountDownLambda(
    autoplaytextId: Int,
    countDownSeconds: Int,
    onAutoPlayCountDownFinished: (Boolean) -> Unit,
    autoPlayFormat: String,
) {
    // The arguments are passed by position, so their order has to match the callee's parameter
    // order.
    EndScreenAutoplayTextCountDown(
        autoplaytextId,
        countDownSeconds,
        onAutoPlayCountDownFinished,
        autoPlayFormat,
    )
}
