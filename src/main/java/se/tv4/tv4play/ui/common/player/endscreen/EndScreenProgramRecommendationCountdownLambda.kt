/*
 * Forwards its eight arguments unchanged, and in order, to
 * EndScreenProgramRecommendationCountdown, adding no behaviour.
 */
package se.tv4.tv4play.ui.common.player.endscreen

import androidx.compose.runtime.Composable

/**
 * Calls [EndScreenProgramRecommendationCountdown] again with the same arguments.
 */
@Composable
internal fun EndScreenProgramRecommendationCountdownLambda(
    targetPlatform: TargetPlatform,
    creditsMessage: Int,
    titlesMessage: Int,
    countdownMessage: Int,
    countdownSeconds: Int,
    onOpenRecommendedTitles: (Boolean) -> Unit,
    onDismiss: () -> Unit,
    onCountdownEnd: () -> Unit,
) {
    // Four Int values and two () -> Unit callbacks, onDismiss and onCountdownEnd, travel by
    // position, so their order must match the callee's.
    EndScreenProgramRecommendationCountdown(
        targetPlatform,
        creditsMessage,
        titlesMessage,
        countdownMessage,
        countdownSeconds,
        onOpenRecommendedTitles,
        onDismiss,
        onCountdownEnd,
    )
}
