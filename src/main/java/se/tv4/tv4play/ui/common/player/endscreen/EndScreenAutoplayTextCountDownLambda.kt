package se.tv4.tv4play.ui.common.player.endscreen

import androidx.compose.runtime.Composable

/**
 * Calls the countdown again with the same arguments.
 */
@Composable
internal fun EndScreenAutoplayTextCountDownLambda(
    initialSeconds: Int,
    durationSeconds: Int,
    onAutoPlayCountDownFinished: (Boolean) -> Unit,
    countdownLabel: String,
) {
    EndScreenAutoplayTextCountDown(
        initialSeconds,
        durationSeconds,
        onAutoPlayCountDownFinished,
        countdownLabel,
    )
}
