/*
 * Passes its ten parameters in order to MobileEndScreenRecommendedTitles, and changes only
 * onPlayNext.
 */
package se.tv4.tv4play.ui.common.player.endscreen.mobile

import androidx.compose.runtime.Composable
import se.tv4.tv4play.ui.common.player.endscreen.RecommendedProgramAsset
import se.tv4.tv4play.ui.common.player.endscreen.TargetPlatform

/**
 * Draws the mobile end-screen recommended titles list from the given values. A null onPlayNext
 * leaves page changes unreported.
 */
@Suppress("LongParameterList")
@Composable
internal fun RecommendedTitlesListComposable(
    targetPlatform: TargetPlatform,
    playLabel: Int,
    cdpLabel: Int,
    trailerLabel: Int,
    recommendedPrograms: List<RecommendedProgramAsset>,
    onClose: () -> Unit,
    onPlayAsset: (String) -> Unit,
    onPlayAssetTrailer: (String, String?) -> Unit,
    onGoToCdp: (String) -> Unit,
    onPlayNext: ((String) -> Unit)?,
) {
    // A null onPlayNext is replaced with an empty lambda, so the callee always receives a callable
    // function and any String passed to it is ignored. The other nine arguments, including
    // targetPlatform, reach the callee unchanged.
    MobileEndScreenRecommendedTitles(
        targetPlatform,
        playLabel,
        cdpLabel,
        trailerLabel,
        recommendedPrograms,
        onClose,
        onPlayAsset,
        onPlayAssetTrailer,
        onGoToCdp,
        onPlayNext ?: {},
    )
}
