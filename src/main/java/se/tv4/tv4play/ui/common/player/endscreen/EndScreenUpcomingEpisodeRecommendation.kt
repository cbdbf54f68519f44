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
    seasonNumber: Int,
    episodeNumber: Int,
    progressPercent: Int,
    rank: Int,
    title: String?,
    subtitle: String?,
    upcomingEpisodeDescription: String,
    onOpenRecommendedTitles: (Int?) -> Unit,
    onWatchNext: () -> Unit = {},
    onClose: () -> Unit = {},
) {
    // Kept across recompositions and starts false. Both layouts read it and route their close
    // action through ShowCreditsClickHandler with this state, so onClose is never passed to them
    // directly.
    val isShowCredits = remember { mutableStateOf(value = false) }

    NordicTheme(targetPlatform = targetPlatform) {
        // Only TV gets the TV layout; every other platform falls through to the mobile one.
        if (targetPlatform == TargetPlatform.TV) {
            // The TV variant takes no onWatchNext, so that callback is ignored on TV.
            TvUpcomingEpisodeRecommendation(
                seasonNumber = seasonNumber,
                episodeNumber = episodeNumber,
                progressPercent = progressPercent,
                rank = rank,
                title = title,
                subtitle = subtitle,
                upcomingEpisodeDescription = upcomingEpisodeDescription,
                onOpenRecommendedTitles = onOpenRecommendedTitles,
                onClose = { ShowCreditsClickHandler(onClose, isShowCredits) },
                showCredits = isShowCredits.value,
            )
        } else {
            MobileUpcomingEpisodeRecommendation(
                targetPlatform = targetPlatform,
                seasonNumber = seasonNumber,
                episodeNumber = episodeNumber,
                progressPercent = progressPercent,
                rank = rank,
                title = title,
                subtitle = subtitle,
                upcomingEpisodeDescription = upcomingEpisodeDescription,
                onOpenRecommendedTitles = onOpenRecommendedTitles,
                onWatchNext = onWatchNext,
                onClose = { ShowCreditsClickHandler(onClose, isShowCredits) },
                showCredits = isShowCredits.value,
            )
        }
    }
}
