package se.tv4.tv4play.ui.common.player.endscreen.tv

import androidx.compose.runtime.Composable

/**
 * Renders the countdown screen with the given values, so it can be passed on as one composable.
 */
@Composable
internal fun ProgramRecommendationCountdownContent(
    creditsMessage: Int,
    titlesMessage: Int,
    countdownMessage: Int,
    countdownSeconds: Int,
    isVisible: Boolean,
    onShowCreditsClick: () -> Unit,
    onOpenRecommendedTitles: (Boolean) -> Unit,
) {
    ProgramRecommendationCountdown(
        creditsMessage,
        titlesMessage,
        countdownMessage,
        countdownSeconds,
        isVisible,
        onShowCreditsClick,
        onOpenRecommendedTitles,
    )
}
