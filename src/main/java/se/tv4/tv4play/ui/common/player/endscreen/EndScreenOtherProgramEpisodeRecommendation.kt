package se.tv4.tv4play.ui.common.player.endscreen

import androidx.compose.runtime.Composable
import se.tv4.tv4play.ui.common.player.endscreen.mobile.RecommendationContent
import se.tv4.tv4play.ui.common.player.endscreen.tv.OtherProgramEpisodeRecommendation
import se.tv4.tv4play.ui.common.theme.NordicTheme

/**
 * End screen offering the next episode of another program: a card with the episode and the
 * footer with a button to that program and the autoplay countdown. On phones and tablets a close
 * header is shown too; a null onClose leaves its button without an action.
 */
@Composable
fun EndScreenOtherProgramEpisodeRecommendation(
    targetPlatform: TargetPlatform,
    programMessage: Int,
    nextEpisodeMessage: Int,
    autoplayMessage: Int,
    autoplaySeconds: Int,
    autoPlayFormat: String?,
    imageUrl: String?,
    title: String?,
    subtitle: String?,
    tags: List<String>?,
    durationMinutes: Int?,
    seasonLabel: String?,
    episodeNumber: Int?,
    onPlayNextEpisode: (Boolean) -> Unit,
    onOpenProgram: () -> Unit,
    onClose: (() -> Unit)?,
) {
    NordicTheme(targetPlatform) {
        if (targetPlatform == TargetPlatform.TV) {
            OtherProgramEpisodeRecommendation(
                programMessage,
                nextEpisodeMessage,
                autoplayMessage,
                autoplaySeconds,
                imageUrl,
                imageUrl,
                title,
                subtitle,
                tags,
                durationMinutes,
                seasonLabel,
                episodeNumber,
                false,
                onOpenProgram,
                onPlayNextEpisode,
            )
        } else {
            RecommendationContent(
                targetPlatform,
                programMessage,
                nextEpisodeMessage,
                autoplayMessage,
                autoplaySeconds,
                autoPlayFormat,
                imageUrl,
                title,
                subtitle,
                tags,
                durationMinutes,
                seasonLabel,
                episodeNumber,
                false,
                onPlayNextEpisode,
                onOpenProgram,
                onClose ?: {},
            )
        }
    }
}
