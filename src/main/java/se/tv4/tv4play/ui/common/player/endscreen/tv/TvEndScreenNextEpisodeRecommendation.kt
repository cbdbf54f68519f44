package se.tv4.tv4play.ui.common.player.endscreen.tv

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import se.tv4.tv4play.ui.common.player.endscreen.creditsOverlayModifier

/**
 * Arguments pass through by position: episodeId to creditsMessage, seasonNumber to
 * nextEpisodeMessage, episodeNumber to autoplayMessage, thumbnailRes to autoplaySeconds, title to
 * imageUrl. Footer's autoPlayFormat is always null and hasCredits always true.
 */
@Composable
fun recommendationContent(
    episodeId: Int,
    seasonNumber: Int,
    episodeNumber: Int,
    thumbnailRes: Int?,
    title: String?,
    autoplay: Boolean,
    onShowCreditsClick: () -> Unit,
    onPlayNextEpisode: (Boolean) -> Unit
) {
    // autoplay also becomes hasNextEpisode, so the footer image shows only when autoplay is false.
    Box(
        modifier = creditsOverlayModifier(autoplay),
        content = {
            Footer(
                creditsMessage = episodeId,
                nextEpisodeMessage = seasonNumber,
                autoplayMessage = episodeNumber,
                autoplaySeconds = thumbnailRes,
                autoPlayFormat = null,
                hasCredits = true,
                hasNextEpisode = autoplay,
                imageUrl = title,
                onShowCredits = onShowCreditsClick,
                onPlayNextEpisode = onPlayNextEpisode,
                modifier =  Modifier
                    .fillMaxWidth()
                    .align(Alignment.BottomStart)
                    .padding(all = 36.dp)
            )
        },
        contentAlignment = Alignment.TopStart
    )
}
