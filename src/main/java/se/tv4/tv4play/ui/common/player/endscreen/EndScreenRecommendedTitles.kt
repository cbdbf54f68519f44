package se.tv4.tv4play.ui.common.player.endscreen

import androidx.compose.runtime.Composable
import kotlinx.coroutines.flow.Flow
import se.tv4.tv4play.ui.common.player.endscreen.mobile.MobileEndScreenRecommendedTitles
import se.tv4.tv4play.ui.common.player.endscreen.tv.TvEndScreenRecommendedTitles
import se.tv4.tv4play.ui.common.player.trailer.TrailerPlayer
import se.tv4.tv4play.ui.common.theme.NordicTheme

/**
 * Picks the mobile or TV layout inside NordicTheme for the same platform. Trailer visibility,
 * retry, player and playback state reach only the TV layout. The current focus index and close
 * callback reach only the mobile one.
 */
@Composable
fun EndScreenRecommendedTitles(
    targetPlatform: TargetPlatform,
    startFocusedContentIndex: Int,
    endFocusedContentIndex: Int,
    currentFocusedContentIndex: Int,
    recommendedPrograms: List<RecommendedProgramAsset>,
    trailerVisible: Boolean = false,
    onClose: () -> Unit,
    onPlayAsset: (content: RecommendedProgramAsset) -> Unit,
    onPlayAssetTrailer: (content: RecommendedProgramAsset, uid: String) -> Unit,
    onGoToCdp: (content: RecommendedProgramAsset) -> Unit,
    onTryAgainClicked: () -> Unit = {},
    trailerPlayer: TrailerPlayer? = null,
    playbackState: Flow<PlaybackState>? = null,
    onRecommendationFocused: (index: Int) -> Unit = {},
) {
    NordicTheme(
        targetPlatform = targetPlatform,
    ) {
        // Every platform other than TV gets the mobile layout, not just phones.
        if (targetPlatform != TargetPlatform.TV) {
            MobileEndScreenRecommendedTitles(
                targetPlatform = targetPlatform,
                startFocusIndex = startFocusedContentIndex,
                endFocusIndex = endFocusedContentIndex,
                currentFocusIndex = currentFocusedContentIndex,
                titles = recommendedPrograms,
                onContentCloseButtonClicked = onClose,
                onContentClicked = onPlayAsset,
                onTrailerClicked = onPlayAssetTrailer,
                onInformationClicked = onGoToCdp,
                onTitleFocused = onRecommendationFocused,
            )
        } else {
            TvEndScreenRecommendedTitles(
                targetPlatform = targetPlatform,
                startFocusIndex = startFocusedContentIndex,
                endFocusIndex = endFocusedContentIndex,
                titles = recommendedPrograms,
                trailerVisible = trailerVisible,
                onContentClicked = onPlayAsset,
                onTrailerClicked = onPlayAssetTrailer,
                onInformationClicked = onGoToCdp,
                onTryAgainClicked = onTryAgainClicked,
                trailerPlayer = trailerPlayer,
                playbackState = playbackState,
                onTitleFocused = onRecommendationFocused,
            )
        }
    }
}

/**
 * One movie with no parental rating. Its trailer field reuses the thumbnail
 * URL.
 */
val previewRecommendedTitles =
    listOf(
        RecommendedProgramAsset.RecommendedMovie(
            assetId = "assetId",
            title = "title",
            background16x9ImageUrl = "https://images.example?source=https:%2F%2Fcdn.example%2Fb872ed75-1148-41bc-af04-32d8a0b2c2f7%2Fcrop16x9.jpg&width=3840",
            background2x3ImageUrl = "https://images.example?source=https:%2F%2Fcdn.example%2Fb872ed75-1148-41bc-af04-32d8a0b2c2f7%2Fcrop16x9.jpg&width=3840",
            trailerUrl = "https://images.example?source=https:%2F%2Fcdn.example%2Fb872ed75-1148-41bc-af04-32d8a0b2c2f7%2Fcrop16x9.jpg&width=3840",
            logoImageUrl = "",
            description = "Modernt westerndrama om John Dutton (Kevin Costner) och hans familj som ständigt brottas med maktkamper och yttre hot på sin stora ranch i Montana.",
            parentalRating = null,
            genres = listOf("Drama"),
            productionCountries = listOf("Sweden"),
            productionYear = "2022",
        ),
    )
