package se.tv4.tv4play.ui.common.player.endscreen

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier
import se.tv4.tv4play.ui.common.theme.NordicTheme

/**
 * Recomposes recommendation metadata (mode 0) or the themed content.
 */
class RecommendationThemeContent(
    @JvmField val changedFlags: Int,
    @JvmField val defaultFlags: Int,
    @JvmField val mode: Int,
    @JvmField val first: Any?,
    @JvmField val second: Any?,
) : (Composer, Int) -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(composer: Composer, changed: Int) {
        // first and second must match the mode. Mode 0 needs a Modifier and a
        // RecommendedProgramAsset, and other modes need a TargetPlatform and a composable lambda,
        // or the casts throw.
        when (mode) {
            0 -> showRecommendationMetadata(
                first as Modifier,
                second as RecommendedProgramAsset,
                composer,
                updateChangedFlags(changedFlags or 1),
                defaultFlags,
            )
            else -> NordicTheme(
                first as TargetPlatform,
                second as @Composable () -> Unit,
                composer,
                updateChangedFlags(changedFlags or 1),
                defaultFlags,
            )
        }
    }
}
