package se.tv4.tv4play.ui.common.player.endscreen.tv

import androidx.compose.runtime.Composable

/**
 * Renders the countdown screen with the given values, so it can be passed on as one composable.
 */
@Composable
internal fun ProgramRecommendationCountdownContent(
    totalSeconds: Int,
    remainingSeconds: Int,
    progressPercent: Int,
    recommendedCount: Int,
    isVisible: Boolean,
    onShowCreditsClick: () -> Unit,
    onOpenRecommendedTitles: (Boolean) -> Unit,
) {
    ProgramRecommendationCountdown(
        totalSeconds,
        remainingSeconds,
        progressPercent,
        recommendedCount,
        isVisible,
        onShowCreditsClick,
        onOpenRecommendedTitles,
    )
}
