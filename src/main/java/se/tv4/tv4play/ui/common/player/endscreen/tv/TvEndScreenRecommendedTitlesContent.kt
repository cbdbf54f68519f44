package se.tv4.tv4play.ui.common.player.endscreen.tv

import androidx.compose.runtime.Composer
import kotlinx.coroutines.flow.Flow
import kotlin.jvm.functions.Function2
import se.tv4.tv4play.ui.common.player.endscreen.RecommendedProgramAsset
import se.tv4.tv4play.ui.common.player.endscreen.TargetPlatform
import se.tv4.tv4play.ui.common.player.trailer.TrailerPlayer

/**
 * Captures every argument for TvEndScreenRecommendedTitles so the screen can be handed on as a
 * composable lambda. Null callbacks, trailer player and trailer flow pass through as null.
 */
class TvEndScreenRecommendedTitlesContent(
    private val targetPlatform: TargetPlatform,
    private val firstIndex: Int,
    private val selectedIndex: Int,
    private val recommendedPrograms: List<RecommendedProgramAsset>,
    private val isAutoPlay: Boolean,
    private val onPlayProgram: ((String) -> Unit)?,
    private val onPlayAssetTrailer: (String, String) -> Unit,
    private val onFocusChanged: ((RecommendedProgramAsset?) -> Unit)?,
    private val onShowCredits: (() -> Unit)?,
    private val trailerPlayer: TrailerPlayer?,
    private val trailerFlow: Flow<Unit?>?,
    private val onClose: ((Boolean) -> Unit)?,
) : Function2<Composer?, Int, Unit> {
    /**
     * Composer and p1 are ignored. Changed indexes or programs need a new instance, because each
     * call reuses the captured values.
     */
    override fun invoke(
        composer: Composer?,
        p1: Int,
    ) {
        TvEndScreenRecommendedTitles(
            targetPlatform = targetPlatform,
            firstIndex = firstIndex,
            selectedIndex = selectedIndex,
            recommendedPrograms = recommendedPrograms,
            isAutoPlay = isAutoPlay,
            onPlayProgram = onPlayProgram,
            onPlayAssetTrailer = onPlayAssetTrailer,
            onFocusChanged = onFocusChanged,
            onShowCredits = onShowCredits,
            trailerPlayer = trailerPlayer,
            trailerFlow = trailerFlow,
            onClose = onClose,
        )
    }
}
