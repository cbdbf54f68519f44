/*
 * Lays out the next-episode footer as episode artwork plus the shared action block. Platform and
 * orientation choose between two layouts: a column for portrait phones and a bottom-aligned row
 * for everything else. creditsShowing hides the artwork in both layouts. The column drops the
 * image, and the row keeps it but fades it out. All messages and callbacks pass straight through
 * to EndScreenRecommendationFooterActions.
 */
package se.tv4.tv4play.ui.common.player.endscreen.mobile

import android.content.res.Configuration
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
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
import se.tv4.tv4play.ui.common.widgets.image.ProxyImage

@Composable
fun NextEpisodeRecommendationFooter(
    modifier: Modifier,
    targetPlatform: TargetPlatform,
    creditsMessage: Int,
    nextEpisodeMessage: Int,
    autoplayMessage: Int,
    autoplaySeconds: Int?,
    imageUrl: String?,
    creditsShowing: Boolean,
    onShowCreditsClick: () -> Unit,
    onPlayNextEpisode: (Boolean) -> Unit,
) {
    // Orientation is read from the composition's configuration, so a rotation recomposes the
    // footer into the other layout.
    val configuration = LocalConfiguration.current
    val landscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    // Portrait phones stack the image above the actions; everything else lays them out side by side.
    if (targetPlatform == TargetPlatform.PHONE && !landscape) {
        Column(
            modifier = modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // While credits show, the image is left out, so the column holds only the actions and
            // becomes shorter.
            if (!creditsShowing) {
                // Size comes before padding, so the 8dp bottom padding is taken from inside the
                // 50dp square. The later fillMaxWidth cannot widen the image past 50dp.
                ProxyImage(
                    source = imageUrl.orEmpty(),
                    modifier =
                        Modifier
                            .size(50.dp)
                            .padding(bottom = 8.dp)
                            .fillMaxWidth(),
                    contentDescription = "",
                )
            }
            // The actions get their platform from LocalContext rather than from the targetPlatform
            // argument. Both layouts pass them the same arguments.
            EndScreenRecommendationFooterActions(
                LocalContext.current.targetPlatform(),
                creditsMessage,
                nextEpisodeMessage,
                autoplayMessage,
                autoplaySeconds,
                null,
                true,
                creditsShowing,
                onShowCreditsClick,
                onPlayNextEpisode,
            )
        }
    } else {
        // Only PHONE changes the artwork fraction. A landscape phone gets 0.4, and every tablet or
        // other platform gets 0.3.
        val imageWidth =
            when {
                targetPlatform == TargetPlatform.PHONE -> 0.4f
                targetPlatform == TargetPlatform.TABLET && !landscape -> 0.3f
                targetPlatform == TargetPlatform.TABLET && landscape -> 0.3f
                else -> 0.3f
            }
        // The gap is 0.35 only for landscape tablets and 0.2 everywhere else.
        val spacerWidth =
            when {
                targetPlatform == TargetPlatform.PHONE -> 0.2f
                targetPlatform == TargetPlatform.TABLET && !landscape -> 0.2f
                targetPlatform == TargetPlatform.TABLET && landscape -> 0.35f
                else -> 0.2f
            }

        // Alpha 0 hides the artwork but keeps its width, so the actions do not move when credits
        // appear.
        val imageAlpha =
            if (creditsShowing) {
                0f
            } else {
                1f
            }

        // The row measures each unweighted child against the width still left, so the fractions
        // compound. On a 1000px landscape phone, the image takes 400px and the spacer takes 0.2 ×
        // 600 = 120px, leaving up to 480px for the actions.
        Row(
            modifier = modifier,
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Bottom,
        ) {
            ProxyImage(
                source = imageUrl.orEmpty(),
                modifier = Modifier.fillMaxWidth(imageWidth).alpha(imageAlpha),
                contentDescription = "",
            )
            Spacer(modifier = Modifier.fillMaxWidth(spacerWidth))
            EndScreenRecommendationFooterActions(
                LocalContext.current.targetPlatform(),
                creditsMessage,
                nextEpisodeMessage,
                autoplayMessage,
                autoplaySeconds,
                null,
                true,
                creditsShowing,
                onShowCreditsClick,
                onPlayNextEpisode,
            )
        }
    }
}
