package se.tv4.tv4play.ui.common.player.endscreen.tv

import androidx.compose.runtime.Composer
import kotlin.jvm.functions.Function2

/**
 * Bundles the countdown arguments so the screen can be passed as a two-argument composable lambda.
 * Every call renders with the same captured values.
 */
class ProgramRecommendationCountdownContent(
    private val totalSeconds: Int,
    private val remainingSeconds: Int,
    private val progressPercent: Int,
    private val recommendedCount: Int,
    private val isVisible: Boolean,
    private val onShowCreditsClick: () -> Unit,
    private val onOpenRecommendedTitles: (itemsCount: Int) -> Unit,
) : Function2<Composer?, Int, Unit> {
    /**
     * The composer and p1 arguments are never forwarded. Only the captured fields reach
     * ProgramRecommendationCountdown.
     */
    override fun invoke(
        composer: Composer?,
        p1: Int,
    ) {
        ProgramRecommendationCountdown(
            totalSeconds = totalSeconds,
            remainingSeconds = remainingSeconds,
            progressPercent = progressPercent,
            recommendedCount = recommendedCount,
            isVisible = isVisible,
            onShowCreditsClick = onShowCreditsClick,
            onOpenRecommendedTitles = onOpenRecommendedTitles,
        )
    }
}
