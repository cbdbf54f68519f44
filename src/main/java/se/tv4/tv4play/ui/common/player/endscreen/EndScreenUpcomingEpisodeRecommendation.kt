/*
 * Shows the end-of-episode recommendation for the next episode, choosing a TV or a mobile layout
 * by target platform inside NordicTheme. Both layouts get the same messages, countdown, image,
 * subtitle and description. They also get the credits flag held here and one shared click handler
 * built from that flag. The mobile layout also takes the platform itself.
 */
package se.tv4.tv4play.ui.common.player.endscreen

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import se.tv4.tv4play.ui.common.player.endscreen.mobile.UpcomingEpisodeRecommendation as MobileUpcomingEpisodeRecommendation
import se.tv4.tv4play.ui.common.player.endscreen.tv.UpcomingEpisodeRecommendation as TvUpcomingEpisodeRecommendation
import se.tv4.tv4play.ui.common.theme.NordicTheme

@Composable
fun EndScreenUpcomingEpisodeRecommendation(
    targetPlatform: TargetPlatform,
    creditsMessage: Int,
    titlesMessage: Int,
    countdownMessage: Int,
    countdownSeconds: Int,
    imageUrl: String?,
    subtitle: String?,
    upcomingEpisodeDescription: String,
    onOpenRecommendedTitles: (Boolean) -> Unit,
    onClose: () -> Unit = {},
) {
    // Credits visibility starts hidden and is kept across recompositions. Its value is read here,
    // so both layouts recompose when it changes.
    val isShowCredits = remember { mutableStateOf(value = false) }
    // Keyed on onClose, so the handler is rebuilt only when a different close callback is passed
    // in. It holds the same state object whose value the layouts receive.
    val showCreditsClick = remember(onClose) { ShowCreditsClickHandler(onClose, isShowCredits, 0) }

    NordicTheme(targetPlatform) {
        if (targetPlatform == TargetPlatform.TV) {
            TvUpcomingEpisodeRecommendation(
                creditsMessage,
                titlesMessage,
                countdownMessage,
                countdownSeconds,
                imageUrl,
                subtitle,
                upcomingEpisodeDescription,
                isShowCredits.value,
                showCreditsClick,
                onOpenRecommendedTitles,
            )
        } else {
            // Every platform other than TV takes this branch, not only phones. The same handler is
            // passed in two parameter positions.
            MobileUpcomingEpisodeRecommendation(
                targetPlatform,
                creditsMessage,
                titlesMessage,
                countdownMessage,
                countdownSeconds,
                imageUrl,
                subtitle,
                upcomingEpisodeDescription,
                isShowCredits.value,
                showCreditsClick,
                onOpenRecommendedTitles,
                showCreditsClick,
            )
        }
    }
}
