/*
 * Sends one end-screen play-next impression to the tracking manager; it is a plain function and
 * does not suspend.
 */
package se.tv4.tv4play.ui.mobile.player

import fi.welnevik.R
import se.tv4.tv4play.domain.model.content.endscreen.EndScreenEpisodeRecommendation
import se.tv4.tv4play.services.tracking.events.ImpressionEvent

internal fun FullScreenPlayerFragment.ShowAutoPlayNextEpisodeCoroutine(
    contentId: String,
    nextEpisodeRecommendation: EndScreenEpisodeRecommendation,
    contentType: String
) {
    // The beacon is the current content, the related id is the recommended episode, and the title
    // is the localized countdown string.
    trackingManager.trackImpressionEvents(
        listOf(
            ImpressionEvent.EndScreenPlayNextImpressionEvent(
                beaconId = contentId,
                title = getString(R.string.player_endscreen__credits__next_episode_title_countdown_android),
                recommendedRelation = nextEpisodeRecommendation.episode.id,
                contentType = contentType
            )
        )
    )
}
