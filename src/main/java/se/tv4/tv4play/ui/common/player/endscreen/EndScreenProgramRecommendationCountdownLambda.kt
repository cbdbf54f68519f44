package se.tv4.tv4play.ui.common.player.endscreen

import androidx.compose.runtime.Composable

/**
 * Calls [EndScreenProgramRecommendationCountdown] again with the same arguments.
 */
@Composable
internal fun EndScreenProgramRecommendationCountdownLambda(
    targetPlatform: TargetPlatform,
    titleRes: Int,
    subtitleRes: Int,
    countdownSeconds: Int,
    remainingSeconds: Int,
    onOpenRecommendedTitles: (Boolean) -> Unit,
    onCountdownFinished: () -> Unit,
    onUserInteraction: () -> Unit,
) {
    EndScreenProgramRecommendationCountdown(
        targetPlatform,
        titleRes,
        subtitleRes,
        countdownSeconds,
        remainingSeconds,
        onOpenRecommendedTitles,
        onCountdownFinished,
        onUserInteraction,
    )
}
