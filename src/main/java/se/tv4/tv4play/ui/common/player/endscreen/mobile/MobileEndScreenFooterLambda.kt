package se.tv4.tv4play.ui.common.player.endscreen.mobile

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import se.tv4.tv4play.ui.common.player.endscreen.TargetPlatform

/**
 * Draws one of four end-screen footer composables again with the same arguments. [selector] 0
 * draws RecommendationFooterRow, 1 UpcomingEpisodeRecommendationFooter and 2
 * RecommendationFooterContent, each with [payload] as its Modifier; any other value draws
 * UpcomingEpisodeRecommendation with [payload] as the close callback.
 */
@Suppress("UNCHECKED_CAST")
@Composable
internal fun MobileEndScreenFooterLambda(
    selector: Int,
    payload: Any,
    targetPlatform: TargetPlatform,
    imageWidth: Int,
    imageHeight: Int,
    paddingStart: Int,
    paddingEnd: Int,
    title: String?,
    subtitle: String?,
    upcomingEpisodeDescription: String,
    isLive: Boolean,
    onShowCreditsClick: () -> Unit,
    onOpenRecommendedTitles: (Boolean) -> Unit,
) {
    when (selector) {
        0 -> RecommendationFooterRow(
            targetPlatform, payload as Modifier, imageWidth, imageHeight, paddingStart, paddingEnd,
            title, subtitle, upcomingEpisodeDescription, isLive, onShowCreditsClick, onOpenRecommendedTitles,
        )
        1 -> UpcomingEpisodeRecommendationFooter(
            payload as Modifier, targetPlatform, imageWidth, imageHeight, paddingStart, paddingEnd,
            title, subtitle, upcomingEpisodeDescription, isLive, onShowCreditsClick, onOpenRecommendedTitles,
        )
        2 -> RecommendationFooterContent(
            payload as Modifier, targetPlatform, imageWidth, imageHeight, paddingStart, paddingEnd,
            title, subtitle, upcomingEpisodeDescription, isLive, onShowCreditsClick, onOpenRecommendedTitles,
        )
        else -> UpcomingEpisodeRecommendation(
            targetPlatform, imageWidth, imageHeight, paddingStart, paddingEnd,
            title, subtitle, upcomingEpisodeDescription, isLive, onShowCreditsClick, onOpenRecommendedTitles,
            payload as () -> Unit,
        )
    }
}
