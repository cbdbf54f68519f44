/*
 * Routes the end-screen recommendations to the mobile or the TV layout according to the target
 * platform, inside a NordicTheme for that platform. There are two public entry points. One takes
 * focus indices and asset callbacks and goes through private adapters that turn the ids reported
 * by the layouts back into RecommendedProgramAsset items. The other takes label resources,
 * impression senders and numeric switch types, and calls the layouts directly. In both paths the
 * layouts report asset ids, and the code finds the matching item in the given list by assetId or
 * primaryAssetId.
 */
package se.tv4.tv4play.ui.common.player.endscreen

import androidx.compose.runtime.Composable
import kotlinx.coroutines.flow.Flow
import se.tv4.nordicplayer.state.PlaybackState
import se.tv4.nordicplayer.ui.CustomKeyEvent
import se.tv4.tv4play.ui.common.player.endscreen.mobile.MobileEndScreenRecommendedTitles
import se.tv4.tv4play.ui.common.player.endscreen.tv.TvEndScreenRecommendedTitles
import se.tv4.tv4play.ui.common.player.trailer.TrailerPlayer
import se.tv4.tv4play.ui.common.theme.NordicTheme

/**
 * Every platform other than TV takes the mobile path. currentFocusedContentIndex reaches only the
 * mobile layout, while trailerVisible, onTryAgainClicked, trailerPlayer and playbackState are used
 * only on the TV path.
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
    // Both layouts sit inside NordicTheme and receive the same targetPlatform that the theme gets.
    NordicTheme(
        platform = targetPlatform,
    ) {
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
            // The TV layout gets the start and end indices but no current index. Its trailer
            // callback goes through the adapter's lookup, which matches primaryAssetId or assetId.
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
 * The mobile layout under the dispatcher's names: the three indices are the play, program page and
 * trailer labels, and titles are looked up by the asset ids the layout reports.
 */
@Composable
private fun MobileEndScreenRecommendedTitles(
    targetPlatform: TargetPlatform,
    startFocusIndex: Int,
    endFocusIndex: Int,
    currentFocusIndex: Int,
    titles: List<RecommendedProgramAsset>,
    onContentCloseButtonClicked: () -> Unit,
    onContentClicked: (RecommendedProgramAsset) -> Unit,
    onTrailerClicked: (RecommendedProgramAsset, String) -> Unit,
    onInformationClicked: (RecommendedProgramAsset) -> Unit,
    onTitleFocused: (Int) -> Unit,
) = MobileEndScreenRecommendedTitles(
    targetPlatform = targetPlatform,
    playLabel = startFocusIndex,
    cdpLabel = endFocusIndex,
    trailerLabel = currentFocusIndex,
    recommendedPrograms = titles,
    onClose = onContentCloseButtonClicked,
    onPlayAsset = { id -> titles.firstOrNull { it.assetId == id }?.let(onContentClicked) },
    onPlayAssetTrailer = { trailerUrl, id -> titles.firstOrNull { it.assetId == id }?.let { onTrailerClicked(it, trailerUrl) } },
    onGoToCdp = { id -> titles.firstOrNull { it.primaryAssetId == id }?.let(onInformationClicked) },
    onItemSelected = { id -> onTitleFocused(titles.indexOfFirst { it.assetId == id }) },
)

/**
 * The TV layout under the dispatcher's names: the indices are the play and program page labels,
 * trailerVisible asks for the navigation hint and onTryAgainClicked runs once it was shown. The
 * playback states are not the remote keys the layout collects, so no keys reach it this way.
 */
@Composable
private fun TvEndScreenRecommendedTitles(
    targetPlatform: TargetPlatform,
    startFocusIndex: Int,
    endFocusIndex: Int,
    titles: List<RecommendedProgramAsset>,
    trailerVisible: Boolean,
    onContentClicked: (RecommendedProgramAsset) -> Unit,
    onTrailerClicked: (RecommendedProgramAsset, String) -> Unit,
    onInformationClicked: (RecommendedProgramAsset) -> Unit,
    onTryAgainClicked: () -> Unit,
    trailerPlayer: TrailerPlayer?,
    @Suppress("UNUSED_PARAMETER") playbackState: Flow<PlaybackState>?,
    onTitleFocused: (Int) -> Unit,
) = TvEndScreenRecommendedTitles(
    targetPlatform = targetPlatform,
    firstIndex = startFocusIndex,
    selectedIndex = endFocusIndex,
    recommendedPrograms = titles,
    showHint = trailerVisible,
    onPlay = onContentClicked,
    onPlayAssetTrailer = { trailerUrl, id ->
        titles.firstOrNull { it.primaryAssetId == id || it.assetId == id }?.let { onTrailerClicked(it, trailerUrl) }
    },
    onInfo = onInformationClicked,
    onHintShown = onTryAgainClicked,
    trailerPlayer = trailerPlayer,
    trailerFlow = null,
    onAssetChanged = { id -> onTitleFocused(titles.indexOfFirst { it.assetId == id }) },
)

/**
 * The recommendations under the TV recommendations screen's names. Play is reported as a switch
 * of type 0 and the program page as type 1; a trailer that starts is reported with its impression
 * first. Each title the carousel moves to counts as an impression at its index. The episode label
 * has no place in these layouts. The remote keys reach the TV layout.
 */
@Composable
fun EndScreenRecommendedTitles(
    targetPlatform: TargetPlatform,
    watchButtonText: Int,
    showProgramButtonText: Int,
    trailerButtonText: Int,
    showImages: Boolean,
    recommendedTitles: List<RecommendedProgramAsset>,
    @Suppress("UNUSED_PARAMETER") renderEpisodeLabel: (RecommendedProgramAsset) -> String?,
    sendImpressionProgram: (recommendedProgramAsset: RecommendedProgramAsset?, index: Int) -> Unit,
    sendImpressionTrailer: (trailerProgramId: String, trailerProgramTitle: String) -> Unit,
    onShowProgramPage: (type: Int, id: String) -> Unit,
    onTrailerTriggered: (id: String, play: Boolean) -> Unit,
    trailerPlayer: TrailerPlayer?,
    emitKeyEvent: Flow<CustomKeyEvent>?,
    onResidenceSwitchTriggered: (type: Int, id: String) -> Unit,
) {
    // Maps the id a layout reports to a position in recommendedTitles and sends the impression
    // with the item at that position. indexOfFirst gives -1 for an unknown id, and getOrNull(-1)
    // gives null. So with titles [A, B], the id of B sends (B, 1), and an unknown id sends (null,
    // -1). Both layouts share this one callback.
    val onItemSelected: (String) -> Unit = { assetId ->
        val index = recommendedTitles.indexOfFirst { it.assetId == assetId }
        sendImpressionProgram(recommendedTitles.getOrNull(index), index)
    }
    // As in the other overload, every platform other than TV counts as mobile.
    NordicTheme(platform = targetPlatform) {
        if (targetPlatform != TargetPlatform.TV) {
            // Mobile receives the three label resources under their own names, and its close
            // action does nothing here. The trailer URL the layout passes is ignored. If the
            // trailer id is null, neither the impression nor onTrailerTriggered is sent. Otherwise
            // the title is found by primaryAssetId or assetId and is empty when no item matches.
            // The program page gets the id exactly as the layout reports it.
            MobileEndScreenRecommendedTitles(
                targetPlatform = targetPlatform,
                playLabel = watchButtonText,
                cdpLabel = showProgramButtonText,
                trailerLabel = trailerButtonText,
                recommendedPrograms = recommendedTitles,
                onClose = {},
                onPlayAsset = { assetId -> onResidenceSwitchTriggered(0, assetId) },
                onPlayAssetTrailer = { _, assetId -> assetId?.let { id -> sendImpressionTrailer(id, recommendedTitles.firstOrNull { it.primaryAssetId == id || it.assetId == id }?.title.orEmpty()); onTrailerTriggered(id, true) } },
                onGoToCdp = { assetId -> onShowProgramPage(1, assetId) },
                onItemSelected = onItemSelected,
            )
        } else {
            // On TV the first two label arguments fill firstIndex and selectedIndex, and
            // showImages fills showHint. Play sends the assetId of the item the layout passes
            // back, and the program page sends that item's primaryAssetId, with no lookup in the
            // list. The trailer id is not nullable here, so the impression and onTrailerTriggered
            // are always sent, with an empty title when no item matches.
            TvEndScreenRecommendedTitles(
                targetPlatform = targetPlatform,
                firstIndex = watchButtonText,
                selectedIndex = showProgramButtonText,
                recommendedPrograms = recommendedTitles,
                showHint = showImages,
                onPlay = { onResidenceSwitchTriggered(0, it.assetId) },
                onPlayAssetTrailer = { _, assetId ->
                    val title = recommendedTitles.firstOrNull { it.primaryAssetId == assetId || it.assetId == assetId }?.title
                    sendImpressionTrailer(assetId, title.orEmpty())
                    onTrailerTriggered(assetId, true)
                },
                onInfo = { onShowProgramPage(1, it.primaryAssetId) },
                trailerPlayer = trailerPlayer,
                trailerFlow = emitKeyEvent,
                onAssetChanged = onItemSelected,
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
