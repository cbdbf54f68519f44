/*
 * Passes its eight parameters unchanged and in order to RecommendedProgramCard, and adds no state
 * or logic of its own.
 */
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
    playLabel: Int,
    cdpLabel: Int,
    trailerLabel: Int,
    recommendedProgram: RecommendedProgramAsset,
    onPlayAsset: (String) -> Unit,
    onPlayAssetTrailer: (String, String?) -> Unit,
    onGoToCdp: (String) -> Unit,
) {
    // playLabel, cdpLabel and trailerLabel are all Ints, so reordering them here would still
    // compile but show the wrong labels.
    RecommendedProgramCard(
        modifier,
        playLabel,
        cdpLabel,
        trailerLabel,
        recommendedProgram,
        onPlayAsset,
        onPlayAssetTrailer,
        onGoToCdp,
    )
}
