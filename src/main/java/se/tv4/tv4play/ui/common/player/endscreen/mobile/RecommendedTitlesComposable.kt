package se.tv4.tv4play.ui.common.player.endscreen.mobile

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier
import se.tv4.tv4play.ui.common.player.endscreen.RecommendedProgramAsset

/**
 * Draws one RecommendedProgramCard with the captured values. When run again, the incoming changed
 * value is ignored and the stored flags are passed with bit 0 set.
 */
class RecommendedTitlesComposable(
    val modifier: Modifier,
    val firstInt: Int,
    val secondInt: Int,
    val thirdInt: Int,
    val recommendedProgram: RecommendedProgramAsset,
    val onPlayAsset: (String) -> Unit,
    val onPlayAssetTrailer: (String, String?) -> Unit,
    val onGoToCdp: (String) -> Unit,
    val changedFlags: Int,
) : Function2<Composer, Int, Unit> {

    override fun invoke(composer: Composer, changed: Int) {
        RecommendedProgramCard(
            modifier,
            firstInt,
            secondInt,
            thirdInt,
            recommendedProgram,
            onPlayAsset,
            onPlayAssetTrailer,
            onGoToCdp,
            composer,
            updateChangedFlags(changedFlags or 1),
        )
    }
}
