package se.tv4.tv4play.ui.common.player.endscreen.mobile

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import se.tv4.tv4play.ui.common.player.endscreen.RecommendedProgramAsset

/**
 * Draws one RecommendedProgramCard with the given values.
 */
@Composable
internal fun RecommendedTitlesComposable(
    modifier: Modifier,
    firstInt: Int,
    secondInt: Int,
    thirdInt: Int,
    recommendedProgram: RecommendedProgramAsset,
    onPlayAsset: (String) -> Unit,
    onPlayAssetTrailer: (String, String?) -> Unit,
    onGoToCdp: (String) -> Unit,
) {
    RecommendedProgramCard(
        modifier,
        firstInt,
        secondInt,
        thirdInt,
        recommendedProgram,
        onPlayAsset,
        onPlayAssetTrailer,
        onGoToCdp,
    )
}
