/*
 * Plays the recommended next episode from the end screen and reports whether that start was a
 * manual click or an automatic one. It is invoked with a Boolean manualClick. It sends a manual or
 * auto-play EndScreenEvent through the fragment's tracking manager, carrying contentId, source and
 * the countdown header string, then asks the player view model to start the episode. The kinds
 * differ only in how visible gates the work: kind 0 always tracks and plays only when visible,
 * while other kinds do nothing at all unless visible.
 */
package se.tv4.tv4play.ui.mobile.player

import fi.welnevik.R

import se.tv4.tv4play.domain.model.content.endscreen.EndScreenEpisodeRecommendation
import se.tv4.tv4play.services.tracking.events.EndScreenEvent
import se.tv4.tv4play.ui.common.player.model.AutoPlayType

import timber.log.Timber

class NextEpisodeTrackingAction(
    val visible: Boolean,
    val nextRecommendation: EndScreenEpisodeRecommendation,
    val fragment: FullScreenPlayerFragment,
    val contentId: String?,
    val source: String?,
    val kind: Int,
) : (Any?) -> Unit {
    override fun invoke(manualClick: Any?) {
        when (kind) {
            0 -> {
                Timber.d("do playNextEpisode, visible: $visible id: ${nextRecommendation.episode.id}")
                val episode = nextRecommendation.episode

                // manualClick must be a Boolean, and in kind 0 this cast runs even when visible is
                // false, so a null or other value always throws here.
                if (manualClick as Boolean) {
                    fragment.trackingManager.trackEvent(
                        EndScreenEvent.EndScreenManualPlayRecommendationEvent(
                            contentId = contentId,
                            header = fragment.getString(R.string.player_endscreen__credits__next_episode_title_countdown_android),
                            recommendedId = episode.id,
                            origin = source
                        )
                    )
                } else {
                    fragment.trackingManager.trackEvent(
                        EndScreenEvent.EndScreenAutoPlayRecommendationEvent(
                            contentId = contentId,
                            header = fragment.getString(R.string.player_endscreen__credits__next_episode_title_countdown_android),
                            recommendedId = episode.id,
                            origin = source
                        )
                    )
                }

                if (visible) {
                    // A manual start plays with AutoPlayType.NONE and an automatic one with
                    // SEQUENCE, so the view model can tell a user-chosen start from an automatic
                    // one.
                    fragment.playerViewModel.startPlayback(
                        assetId = episode.id,
                        autoPlayType = if (manualClick) AutoPlayType.NONE else AutoPlayType.SEQUENCE
                    )
                }
            }

            else -> {
                // The log line is written before the visible check, so it appears even when
                // nothing is tracked or played.
                Timber.d("do playNextEpisode, visible: $visible id: ${nextRecommendation.episode.id}")
                if (visible) {
                    val episode = nextRecommendation.episode
                    // Here the Boolean cast happens only inside the visible branch, so a bad
                    // argument throws only when visible is true.
                    if (manualClick as Boolean) {
                        fragment.trackingManager.trackEvent(
                            EndScreenEvent.EndScreenManualPlayRecommendationEvent(
                                contentId = contentId,
                                header = fragment.getString(R.string.player_endscreen__credits__next_episode_title_countdown_android),
                                recommendedId = episode.id,
                                origin = source
                            )
                        )
                    } else {
                        fragment.trackingManager.trackEvent(
                            EndScreenEvent.EndScreenAutoPlayRecommendationEvent(
                                contentId = contentId,
                                header = fragment.getString(R.string.player_endscreen__credits__next_episode_title_countdown_android),
                                recommendedId = episode.id,
                                origin = source
                            )
                        )
                    }

                    fragment.playerViewModel.startPlayback(
                        assetId = episode.id,
                        autoPlayType = if (manualClick) AutoPlayType.NONE else AutoPlayType.SEQUENCE
                    )
                }
            }
        }
    }
}
