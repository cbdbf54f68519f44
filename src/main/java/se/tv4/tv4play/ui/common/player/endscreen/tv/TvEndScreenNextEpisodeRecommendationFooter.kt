/*
 * Lays out the TV end-screen footer as a row. The shared footer actions are always built with the
 * platform fixed to TV. A small image is added only when there is no next episode.
 */
package se.tv4.tv4play.ui.common.player.endscreen.tv

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import se.tv4.tv4play.ui.common.player.endscreen.EndScreenRecommendationFooterActions
import se.tv4.tv4play.ui.common.player.endscreen.TargetPlatform
import se.tv4.tv4play.ui.common.widgets.image.ProxyImage

/**
 * The caller's modifier is applied to the Row, so the caller controls the footer's placement and
 * width.
 */
@Composable
fun Footer(
    modifier: Modifier,
    creditsMessage: Int,
    nextEpisodeMessage: Int,
    autoplayMessage: Int,
    autoplaySeconds: Int?,
    autoPlayFormat: String? = null,
    imageUrl: String?,
    hasCredits: Boolean,
    hasNextEpisode: Boolean,
    onShowCredits: () -> Unit,
    onPlayNextEpisode: (Boolean) -> Unit
) {
    // SpaceBetween pushes the image, when present, to the far end from the actions. Top alignment
    // keeps both children level at their top edges.
    Row(
        content = {
            EndScreenRecommendationFooterActions(
                TargetPlatform.TV,
                creditsMessage,
                nextEpisodeMessage,
                autoplayMessage,
                autoplaySeconds,
                autoPlayFormat,
                hasCredits,
                hasNextEpisode,
                onShowCredits,
                onPlayNextEpisode,
            )
            if (!hasNextEpisode) {
                // A null imageUrl still draws the image, with the source passed as
                // imageUrl.orEmpty() rather than the image being skipped.
                ProxyImage(modifier = Modifier.size(50.dp), source = imageUrl.orEmpty(), contentDescription = "")
            }
        },
        modifier = modifier,
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    )
}
