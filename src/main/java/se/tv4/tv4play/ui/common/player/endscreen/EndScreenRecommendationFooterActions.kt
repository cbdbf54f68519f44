package se.tv4.tv4play.ui.common.player.endscreen

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

@Composable
fun EndScreenRecommendationFooterActions(
    targetPlatform: TargetPlatform,
    currentVideoId: Int,
    nextEpisodeId: Int,
    programId: Int,
    autoplayCountdown: Int?,
    title: String? = null,
    effectiveHasCredits: Boolean,
    effectiveHasNextEpisode: Boolean,
    onShowCreditsClick: () -> Unit,
    onPlayNextEpisode: (episodeId: Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    // A non-null countdown selects the autoplay footer and is smart-cast to Int for it. Null
    // selects the manual footer, which takes neither programId nor title.
    if (autoplayCountdown != null) {
        EndScreenRecommendationFooterAutoplayActions(
            platform = targetPlatform,
            currentVideoId = currentVideoId,
            nextEpisodeId = nextEpisodeId,
            programId = programId,
            autoplayCountdown = autoplayCountdown,
            title = title,
            effectiveHasCredits = effectiveHasCredits,
            effectiveHasNextEpisode = effectiveHasNextEpisode,
            onShowCreditsClick = onShowCreditsClick,
            onPlayNextEpisode = onPlayNextEpisode,
            modifier = modifier,
        )
    } else {
        // Keyed on onPlayNextEpisode, so the manual footer gets the same lambda instance across
        // recompositions until that callback changes.
        val onNextEpisodeClick = remember(onPlayNextEpisode) {
            { episodeId: Int -> onPlayNextEpisode(episodeId) }
        }
        EndScreenRecommendationFooterManualActions(
            platform = targetPlatform,
            currentVideoId = currentVideoId,
            nextEpisodeId = nextEpisodeId,
            effectiveHasCredits = effectiveHasCredits,
            effectiveHasNextEpisode = effectiveHasNextEpisode,
            onShowCreditsClick = onShowCreditsClick,
            onNextEpisodeClick = onNextEpisodeClick,
            modifier = modifier,
        )
    }
}
