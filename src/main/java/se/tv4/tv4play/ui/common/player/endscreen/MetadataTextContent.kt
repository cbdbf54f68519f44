package se.tv4.tv4play.ui.common.player.endscreen

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * Recomposes an episode (mode 0) or recommendation metadata text.
 */
@Composable
internal fun MetadataTextContent(
    modifier: Modifier,
    text: String,
    mode: Int,
) = when (mode) {
    0 -> EpisodeMetadataLabel(modifier, text)
    else -> showMetadataText(modifier, text)
}
