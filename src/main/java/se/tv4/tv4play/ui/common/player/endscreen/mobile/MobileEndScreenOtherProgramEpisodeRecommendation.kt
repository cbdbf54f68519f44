/*
 * Builds the mobile end-screen overlay that recommends an episode from another program. A box
 * styled by the credits overlay modifier holds a close header and a footer pinned to its
 * bottom-left corner. The footer shows the episode card and the play and autoplay actions. Every
 * value and callback except onClose passes unchanged to the footer, which picks its layout from
 * orientation and platform.
 */
package se.tv4.tv4play.ui.common.player.endscreen.mobile

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import se.tv4.tv4play.ui.common.player.endscreen.creditsOverlayModifier
import se.tv4.tv4play.ui.common.player.endscreen.MobileEndScreenRecommendationHeader
import se.tv4.tv4play.ui.common.player.endscreen.TargetPlatform

@Composable
fun RecommendationContent(targetPlatform: TargetPlatform, programMessage: Int, nextEpisodeMessage: Int, autoplayMessage: Int, autoplaySeconds: Int, autoPlayFormat: String?, imageUrl: String?, title: String? = null, subtitle: String?, tags: List<String>?, durationMinutes: Int?, seasonLabel: String? = null, episodeNumber: Int? = null, dimmed: Boolean, onPlayNextEpisode: (Boolean) -> Unit, onOpenRecommendedTitles: () -> Unit, onClose: () -> Unit) {
    // The dimmed flag goes to both the overlay modifier and the footer, where it hides the episode
    // card without removing its space.
    Box(modifier = creditsOverlayModifier(dimmed)) {
        MobileEndScreenRecommendationHeader(onClose)

        // The full-width modifier with 16dp side and 32dp vertical padding insets the footer, and
        // BottomStart moves it to the bottom of the box instead of the default top-left, where it
        // would overlap the header.
        FooterByOrientation(
            programMessage = programMessage,
            nextEpisodeMessage = nextEpisodeMessage,
            autoplayMessage = autoplayMessage,
            autoplaySeconds = autoplaySeconds,
            modifier = Modifier.fillMaxWidth(1F).align(Alignment.BottomStart).padding(horizontal = 16.dp, vertical = 32.dp),
            durationMinutes = durationMinutes,
            episodeNumber = episodeNumber,
            autoPlayFormat = autoPlayFormat,
            imageUrl = imageUrl,
            title = title,
            subtitle = subtitle,
            tags = tags,
            seasonLabel = seasonLabel,
            onOpenRecommendedTitles = onOpenRecommendedTitles,
            onPlayNextEpisode = onPlayNextEpisode,
            targetPlatform = targetPlatform,
            dimmed = dimmed
        )
    }
}
