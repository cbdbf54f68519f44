/*
 * Uses mode to choose between two composables that share the same untyped arguments. Mode 0 reads
 * them as a Modifier and a RecommendedProgramAsset, and any other mode reads them as a
 * TargetPlatform and the content to wrap in NordicTheme.
 */
package se.tv4.tv4play.ui.common.player.endscreen

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import se.tv4.tv4play.ui.common.theme.NordicTheme

/**
 * Recomposes recommendation metadata (mode 0) or the themed content.
 */
@Suppress("UNCHECKED_CAST")
@Composable
internal fun RecommendationThemeContent(
    mode: Int,
    first: Any?,
    second: Any?,
) {
    when (mode) {
        0 -> showRecommendationMetadata(
            first as Modifier,
            second as RecommendedProgramAsset,
        )
        else -> NordicTheme(
            first as TargetPlatform,
            second as @Composable () -> Unit,
        )
    }
}
