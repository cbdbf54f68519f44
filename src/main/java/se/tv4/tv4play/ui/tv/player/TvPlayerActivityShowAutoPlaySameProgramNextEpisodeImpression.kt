/*
 * Records one end-screen play-next impression for autoplay into the next episode of the same
 * program. The event carries the recommended episode's id, the current program id as the content
 * media id, a localized countdown title and no player session id.
 */
package se.tv4.tv4play.ui.tv.player

import fi.welnevik.R
import kotlin.collections.listOf
import se.tv4.tv4play.domain.model.content.endscreen.EndScreenEpisodeRecommendation
import se.tv4.tv4play.services.tracking.events.ImpressionEvent

class TvPlayerActivityShowAutoPlaySameProgramNextEpisodeImpression(
    private val activity: TvPlayerActivity,
    private val programId: String,
    private val recommendation: EndScreenEpisodeRecommendation,
    private val pageName: String
) {
    suspend operator fun invoke() {
        // The title is read from resources on each call, and the same-program countdown string is
        // used here.
        activity.trackingManager.trackImpressionEvents(
            listOf(
                ImpressionEvent.EndScreenPlayNextImpressionEvent(
                    pageName = pageName,
                    playerSessionId = null,
                    playerEndTitle = activity.getString(R.string.player_endscreen__credits__next_episode_countdown),
                    recommendedMediaId = recommendation.episode.id,
                    contentMediaId = programId,
                )
            )
        )
    }
}
