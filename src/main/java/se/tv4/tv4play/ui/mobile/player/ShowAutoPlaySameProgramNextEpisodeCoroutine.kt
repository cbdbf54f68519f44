/*
 * Reports one end-screen play-next impression through the fragment's tracking manager, with the
 * program id, the localized next-episode countdown text, the recommended episode's id and the
 * source tag. It records the impression only and starts no playback.
 */
package se.tv4.tv4play.ui.mobile.player

import fi.welnevik.R
import se.tv4.tv4play.domain.model.content.endscreen.EndScreenEpisodeRecommendation
import se.tv4.tv4play.services.tracking.events.ImpressionEvent

internal class ShowAutoPlaySameProgramNextEpisodeCoroutine(
    private val fragment: FullScreenPlayerFragment,
    private val programId: String,
    private val recommendation: EndScreenEpisodeRecommendation,
    private val sourceTag: String,
) {
    suspend operator fun invoke() {
        with(fragment) {
            trackingManager.trackImpressionEvents(
                listOf(
                    ImpressionEvent.EndScreenPlayNextImpressionEvent(
                        programId,
                        getString(R.string.player_endscreen__credits__next_episode_countdown),
                        recommendation.episode.id,
                        sourceTag,
                    ),
                ),
            )
        }
    }
}
