/*
 * Holds every input of the end screen's recommended titles and replays the
 * EndScreenRecommendedTitles call when invoked, so the call can go wherever a parameterless
 * composable is expected. The callbacks it carries lead from the titles back to the caller: play,
 * play a trailer, go to Cdp, retry, close and select a title by index. trailerFlow may be null.
 */
package se.tv4.tv4play.ui.common.player.endscreen

import androidx.compose.runtime.Composable
import kotlinx.coroutines.flow.Flow
import se.tv4.nordicplayer.state.PlaybackState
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
    @JvmField val trailerVisible: Boolean,
    @JvmField val onClose: () -> Unit,
    @JvmField val onPlayAsset: (asset: RecommendedProgramAsset) -> Unit,
    @JvmField val onPlayAssetTrailer: (RecommendedProgramAsset, String) -> Unit,
    @JvmField val onGoToCdp: (asset: RecommendedProgramAsset) -> Unit,
    @JvmField val onRetry: () -> Unit,
    @JvmField val trailerPlayer: TrailerPlayer,
    @JvmField val trailerFlow: Flow<PlaybackState>?,
    @JvmField val onSelectTitle: (Int) -> Unit,
    @JvmField val changedFlags: Int,
    @JvmField val changedFlags1: Int,
    @JvmField val defaultFlags: Int,
) : @Composable () -> Unit {
    /**
     * The captured flag words are no longer needed; the Compose compiler tracks changes itself.
     */
    @Composable
    override fun invoke() {
        // Passes the fourteen fields that are not flags, in declaration order. The start, end and
        // focus indexes share the Int type, so a reordering would still compile but would show or
        // focus the wrong titles.
        EndScreenRecommendedTitles(
            targetPlatform,
            startIndex,
            endIndex,
            focusIndex,
            recommendedPrograms,
            trailerVisible,
            onClose,
            onPlayAsset,
            onPlayAssetTrailer,
            onGoToCdp,
            onRetry,
            trailerPlayer,
            trailerFlow,
            onSelectTitle,
        )
    }
}
