package se.tv4.tv4play.ui.common.player.endscreen

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import kotlinx.coroutines.flow.Flow
import se.tv4.tv4play.ui.common.player.trailer.TrailerPlayer

/**
 * Recomposes the recommended titles of the end screen with the captured arguments.
 */
class RecommendedTitlesContent(
    @JvmField val targetPlatform: TargetPlatform,
    @JvmField val startIndex: Int,
    @JvmField val endIndex: Int,
    @JvmField val focusIndex: Int,
    @JvmField val recommendedPrograms: List<RecommendedProgramAsset>,
    @JvmField val isEnabled: Boolean,
    @JvmField val onClose: () -> Unit,
    @JvmField val onPlayAsset: (asset: RecommendedProgramAsset) -> Unit,
    @JvmField val onPlayAssetTrailer: (RecommendedProgramAsset, Boolean) -> Unit,
    @JvmField val onGoToCdp: (asset: RecommendedProgramAsset) -> Unit,
    @JvmField val onRetry: () -> Unit,
    @JvmField val trailerPlayer: TrailerPlayer,
    @JvmField val trailerFlow: Flow<TrailerUiState?>,
    @JvmField val onSelectTitle: (String) -> Unit,
    @JvmField val changedFlags: Int,
    @JvmField val changedFlags1: Int,
    @JvmField val defaultFlags: Int,
) : (Composer, Int) -> Unit {
    /**
     * The incoming changed value is unused. Both captured flag words are replayed, but only the
     * first gets the low "forced" bit, so the body is not skipped.
     */
    override fun invoke(composer: Composer, changed: Int) {
        // Fourteen arguments are passed by position. Neighbours of the same type, such as the
        // three indices or the callbacks, would compile in any order.
        EndScreenRecommendedTitles(
            targetPlatform,
            startIndex,
            endIndex,
            focusIndex,
            recommendedPrograms,
            isEnabled,
            onClose,
            onPlayAsset,
            onPlayAssetTrailer,
            onGoToCdp,
            onRetry,
            trailerPlayer,
            trailerFlow,
            onSelectTitle,
            composer,
            updateChangedFlags(changedFlags or 1),
            updateChangedFlags(changedFlags1),
            defaultFlags,
        )
    }
}
