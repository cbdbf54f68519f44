/*
 * Builds the mobile end-screen footer that shows an image card for the upcoming episode next to
 * the credits, titles and countdown actions. The entry composable checks the screen orientation
 * and passes all its arguments unchanged to either the landscape row layout or the portrait
 * layout. Both layouts size the UpcomingEpisodeImageCard by target platform and then place
 * EndScreenRecommendationFooterActions after it. When hideImage is set, the card is faded to zero
 * alpha rather than removed, so it keeps its space in the layout.
 */
package se.tv4.tv4play.ui.common.player.endscreen.mobile

import android.content.res.Configuration

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp

import se.tv4.tv4play.ui.common.player.endscreen.EndScreenRecommendationFooterActions
import se.tv4.tv4play.ui.common.player.endscreen.TargetPlatform
import se.tv4.tv4play.ui.common.util.device.targetPlatform

/**
 * Picks a layout only and adds no state of its own, so callers can treat the two layouts as
 * interchangeable.
 */
@Composable
internal fun UpcomingEpisodeRecommendationFooter(
    modifier: Modifier,
    targetPlatform: TargetPlatform,
    creditsMessage: Int,
    titlesMessage: Int,
    countdownMessage: Int,
    countdownSeconds: Int,
    title: String?,
    subtitle: String?,
    upcomingEpisodeDescription: String,
    hideImage: Boolean,
    onShowCreditsClick: () -> Unit,
    onOpenRecommendedTitles: (Boolean) -> Unit,
) {
    // Reading orientation from LocalConfiguration makes the footer recompose and switch layouts
    // when the device rotates. Any value other than landscape, including an undefined orientation,
    // takes the portrait branch.
    val isLandscape = LocalConfiguration.current.orientation == Configuration.ORIENTATION_LANDSCAPE
    if (isLandscape) {
        RecommendationFooterRow(
            modifier = modifier,
            title = title,
            subtitle = subtitle,
            upcomingEpisodeDescription = upcomingEpisodeDescription,
            onShowCreditsClick = onShowCreditsClick,
            onOpenRecommendedTitles = onOpenRecommendedTitles,
            targetPlatform = targetPlatform,
            creditsMessage = creditsMessage,
            titlesMessage = titlesMessage,
            countdownMessage = countdownMessage,
            countdownSeconds = countdownSeconds,
            hideImage = hideImage,
        )
    } else {
        RecommendationFooterContent(
            modifier = modifier,
            title = title,
            subtitle = subtitle,
            upcomingEpisodeDescription = upcomingEpisodeDescription,
            onShowCreditsClick = onShowCreditsClick,
            onOpenRecommendedTitles = onOpenRecommendedTitles,
            targetPlatform = targetPlatform,
            creditsMessage = creditsMessage,
            titlesMessage = titlesMessage,
            countdownMessage = countdownMessage,
            countdownSeconds = countdownSeconds,
            hideImage = hideImage,
        )
    }
}

/**
 * Landscape layout used on every platform, with the card and actions placed side by side.
 */
@Composable
internal fun RecommendationFooterRow(
    targetPlatform: TargetPlatform,
    modifier: Modifier,
    creditsMessage: Int,
    titlesMessage: Int,
    countdownMessage: Int,
    countdownSeconds: Int,
    title: String?,
    subtitle: String?,
    upcomingEpisodeDescription: String,
    hideImage: Boolean,
    onShowCreditsClick: () -> Unit,
    onOpenRecommendedTitles: (Boolean) -> Unit,
) {
    // Bottom alignment lines up the lower edges of the card and the actions when their heights
    // differ.
    Row(modifier = modifier, verticalAlignment = Alignment.Bottom) {
        // On phones the card takes half the row width, and elsewhere 35 percent. Alpha 0 hides it
        // but still measures it, so the actions stay in the same place whether or not the image is
        // shown.
        UpcomingEpisodeImageCard(
            modifier =
                Modifier
                    .fillMaxWidth(if (targetPlatform == TargetPlatform.PHONE) 0.5f else 0.35f)
                    .alpha(if (hideImage) 0f else 1f),
            imageUrl = title,
            logoUrl = subtitle,
            upcomingEpisodeDescription = upcomingEpisodeDescription,
        )

        // Phones get a fixed 16dp gap. Other platforms get a fractional-width spacer, which pushes
        // the actions further toward the end of the wide row.
        Spacer(
            modifier =
                if (targetPlatform == TargetPlatform.PHONE) {
                    Modifier.width(16.dp)
                } else {
                    Modifier.fillMaxWidth(0.35f)
                },
        )
        // The actions take their platform from LocalContext, not from the targetPlatform
        // parameter, so the two values may differ. The null and false arguments are fixed for
        // every caller in this layout.
        EndScreenRecommendationFooterActions(
            LocalContext.current.targetPlatform(),
            creditsMessage,
            titlesMessage,
            countdownMessage,
            countdownSeconds,
            null,
            false,
            hideImage,
            onShowCreditsClick,
            onOpenRecommendedTitles,
        )
    }
}

/**
 * Portrait layout that stacks the card and actions on phones and places them side by side on other
 * platforms.
 */
@Composable
internal fun RecommendationFooterContent(
    modifier: Modifier,
    targetPlatform: TargetPlatform,
    creditsMessage: Int,
    titlesMessage: Int,
    countdownMessage: Int,
    countdownSeconds: Int,
    title: String?,
    subtitle: String?,
    upcomingEpisodeDescription: String,
    hideImage: Boolean,
    onShowCreditsClick: () -> Unit,
    onOpenRecommendedTitles: (Boolean) -> Unit,
) {
    // Used as an alpha, not as a layout weight. A value of 0 makes the card invisible while it
    // keeps its size.
    val imageWeight = if (hideImage) 0f else 1f

    // Phones in portrait are too narrow to fit the card beside the actions, so the card spans the
    // full width above them.
    if (targetPlatform == TargetPlatform.PHONE) {
        Column(
            modifier = modifier,
        ) {
            UpcomingEpisodeImageCard(
                modifier =
                    Modifier
                        .fillMaxWidth(1f)
                        .alpha(imageWeight),
                imageUrl = title,
                logoUrl = subtitle,
                upcomingEpisodeDescription = upcomingEpisodeDescription,
            )
            // An 8dp vertical gap separates the stacked card from the actions.
            Spacer(modifier = Modifier.height(8.dp))
            EndScreenRecommendationFooterActions(
                LocalContext.current.targetPlatform(),
                creditsMessage,
                titlesMessage,
                countdownMessage,
                countdownSeconds,
                null,
                false,
                hideImage,
                onShowCreditsClick,
                onOpenRecommendedTitles,
            )
        }
    } else {
        // Non-phone portrait uses a bottom-aligned row like landscape, but with fixed proportions:
        // half the width for the card.
        Row(
            modifier = modifier,
            verticalAlignment = Alignment.Bottom,
        ) {
            UpcomingEpisodeImageCard(
                modifier =
                    Modifier
                        .fillMaxWidth(0.5f)
                        .alpha(imageWeight),
                imageUrl = title,
                logoUrl = subtitle,
                upcomingEpisodeDescription = upcomingEpisodeDescription,
            )
            // Always a fixed 16dp gap here, unlike the fractional spacer used for non-phone
            // platforms in landscape.
            Spacer(modifier = Modifier.width(16.dp))
            EndScreenRecommendationFooterActions(
                LocalContext.current.targetPlatform(),
                creditsMessage,
                titlesMessage,
                countdownMessage,
                countdownSeconds,
                null,
                false,
                hideImage,
                onShowCreditsClick,
                onOpenRecommendedTitles,
            )
        }
    }
}
