package se.tv4.tv4play.ui.common.player.endscreen.mobile

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import se.tv4.tv4play.ui.common.player.endscreen.RecommendedProgramAsset
import se.tv4.tv4play.ui.common.player.endscreen.TargetPlatform

/**
 * Draws the mobile end-screen recommended titles list from captured values. onPlayNext may be
 * null, and it is forwarded as given.
 */
@Suppress("LongParameterList")
class RecommendedTitlesListComposable(
    val targetPlatform: TargetPlatform,
    val firstInt: Int,
    val secondInt: Int,
    val thirdInt: Int,
    val recommendedPrograms: List<RecommendedProgramAsset>,
    val onClose: () -> Unit,
    val onPlayAsset: (String) -> Unit,
    val onPlayAssetTrailer: (String, String?) -> Unit,
    val onGoToCdp: (String) -> Unit,
    val onPlayNext: ((String) -> Unit)?,
    val changedFlags: Int,
    val flags: Int,
) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, changed: Int) {
        // Only changedFlags is passed through updateChangedFlags with bit 0 set. flags is
        // forwarded exactly as stored.
        MobileEndScreenRecommendedTitles(
            targetPlatform,
            firstInt,
            secondInt,
            thirdInt,
            recommendedPrograms,
            onClose,
            onPlayAsset,
            onPlayAssetTrailer,
            onGoToCdp,
            onPlayNext,
            composer,
            updateChangedFlags(changedFlags or 1),
            flags,
        )
    }
}
