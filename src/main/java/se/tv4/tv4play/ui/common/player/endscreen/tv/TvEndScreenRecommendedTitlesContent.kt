/*
 * Holds every value the recommended-titles end screen needs and renders
 * TvEndScreenRecommendedTitles with them when invoked as a composable, so the whole screen can be
 * passed on as one composable value. The indexes, program list and hint flag are fixed at
 * construction. Play, trailer, info, hint-shown and asset-changed events go back through the
 * stored callbacks to whoever built the instance.
 */
package se.tv4.tv4play.ui.common.player.endscreen.tv

import androidx.compose.runtime.Composable
import kotlinx.coroutines.flow.Flow
import se.tv4.nordicplayer.ui.CustomKeyEvent
import se.tv4.tv4play.ui.common.player.endscreen.RecommendedProgramAsset
import se.tv4.tv4play.ui.common.player.endscreen.TargetPlatform
import se.tv4.tv4play.ui.common.player.trailer.TrailerPlayer

class TvEndScreenRecommendedTitlesContent(
    private val targetPlatform: TargetPlatform,
    private val firstIndex: Int,
    private val selectedIndex: Int,
    private val recommendedPrograms: List<RecommendedProgramAsset>,
    private val showHint: Boolean,
    private val onPlayProgram: (RecommendedProgramAsset) -> Unit,
    private val onPlayAssetTrailer: (String, String) -> Unit,
    private val onInfo: (RecommendedProgramAsset) -> Unit,
    private val onHintShown: () -> Unit,
    private val trailerPlayer: TrailerPlayer?,
    private val trailerFlow: Flow<CustomKeyEvent>?,
    private val onAssetChanged: (String) -> Unit,
) : @Composable () -> Unit {
    /**
     * Composer and changed flags are ignored. Changed indexes or programs need a new instance,
     * because each call reuses the captured values.
     */
    @Composable
    override fun invoke() {
        // onPlayProgram is passed as the onPlay parameter, and every other argument keeps its
        // name. trailerPlayer and trailerFlow may be null and are forwarded unchanged.
        TvEndScreenRecommendedTitles(
            targetPlatform = targetPlatform,
            firstIndex = firstIndex,
            selectedIndex = selectedIndex,
            recommendedPrograms = recommendedPrograms,
            showHint = showHint,
            onPlay = onPlayProgram,
            onPlayAssetTrailer = onPlayAssetTrailer,
            onInfo = onInfo,
            onHintShown = onHintShown,
            trailerPlayer = trailerPlayer,
            trailerFlow = trailerFlow,
            onAssetChanged = onAssetChanged,
        )
    }
}
