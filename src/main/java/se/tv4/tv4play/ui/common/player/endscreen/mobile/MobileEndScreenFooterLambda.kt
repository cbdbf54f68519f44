/*
 * Picks one of four end-screen footer composables from an integer selector and forwards the same
 * twelve footer arguments to it. The untyped payload becomes either the footer's Modifier or the
 * close callback, depending on the branch taken.
 */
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
    creditsMessage: Int,
    titlesMessage: Int,
    countdownMessage: Int,
    countdownSeconds: Int,
    title: String?,
    subtitle: String?,
    upcomingEpisodeDescription: String,
    hasCredits: Boolean,
    onShowCreditsClick: () -> Unit,
    onOpenRecommendedTitles: (Boolean) -> Unit,
) {
    // Precondition: payload must be a Modifier for selectors 0 to 2 and a function otherwise, or
    // the cast fails at runtime. The function cast only checks that payload is a zero-argument
    // function, not its return type.
    when (selector) {
        // RecommendationFooterRow takes targetPlatform before the Modifier, while branches 1 and 2
        // take the Modifier first, so the argument order is not interchangeable.
        0 -> RecommendationFooterRow(
            targetPlatform, payload as Modifier, creditsMessage, titlesMessage, countdownMessage, countdownSeconds,
            title, subtitle, upcomingEpisodeDescription, hasCredits, onShowCreditsClick, onOpenRecommendedTitles,
        )
        1 -> UpcomingEpisodeRecommendationFooter(
            payload as Modifier, targetPlatform, creditsMessage, titlesMessage, countdownMessage, countdownSeconds,
            title, subtitle, upcomingEpisodeDescription, hasCredits, onShowCreditsClick, onOpenRecommendedTitles,
        )
        // Any selector outside 0 to 2, for example 5 or -1, falls through to the else branch.
        2 -> RecommendationFooterContent(
            payload as Modifier, targetPlatform, creditsMessage, titlesMessage, countdownMessage, countdownSeconds,
            title, subtitle, upcomingEpisodeDescription, hasCredits, onShowCreditsClick, onOpenRecommendedTitles,
        )
        else -> UpcomingEpisodeRecommendation(
            targetPlatform, creditsMessage, titlesMessage, countdownMessage, countdownSeconds,
            title, subtitle, upcomingEpisodeDescription, hasCredits, onShowCreditsClick, onOpenRecommendedTitles,
            payload as () -> Unit,
        )
    }
}
