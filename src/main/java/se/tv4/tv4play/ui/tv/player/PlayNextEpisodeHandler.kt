/*
 * Starts the next recommended episode from the end screen and tracks how it was started. If the
 * handler was built with visible false, an invocation only writes a debug log. Otherwise it tracks
 * exactly one event and then starts playback of that episode. A manual call tracks a manual-play
 * event and an automatic call tracks an auto-play event. Both events carry the page name, the
 * localized next-episode countdown title string, the episode id and the source. Both mode branches
 * run the same steps.
 */
package se.tv4.tv4play.ui.tv.player

import fi.welnevik.R
import se.tv4.tv4play.domain.model.content.endscreen.EndScreenEpisodeRecommendation
import se.tv4.tv4play.services.tracking.events.EndScreenEvent
import se.tv4.tv4play.ui.common.player.model.AutoPlayType
import timber.log.Timber

class PlayNextEpisodeHandler(
    private val visible: Boolean,
    private val nextRecommendation: EndScreenEpisodeRecommendation,
    private val activity: TvPlayerActivity,
    private val pageName: String,
    private val source: String,
    private val mode: Int
) : (Boolean) -> Unit {
    override fun invoke(manual: Boolean) {
        when (mode) {
            0 -> {
                Timber.d("do playNextEpisode, visible: " + visible + " id: " + nextRecommendation.episode.id)
                // visible is fixed at construction, so a handler created while hidden never starts
                // playback, however often it is invoked.
                if (visible) {
                    val episode = nextRecommendation.episode
                    if (manual) {
                        val event = EndScreenEvent.EndScreenManualPlayRecommendationEvent(pageName, activity.getString(R.string.player_endscreen__credits__next_episode_title_countdown_android), episode.id, source)
                        activity.trackingManager.trackEvent(event)
                    } else {
                        val event = EndScreenEvent.EndScreenAutoPlayRecommendationEvent(pageName, activity.getString(R.string.player_endscreen__credits__next_episode_title_countdown_android), episode.id, source)
                        activity.trackingManager.trackEvent(event)
                    }

                    // manual maps to the auto-play type: invoke(true) starts with
                    // AutoPlayType.NONE, and invoke(false) tracks the auto-play event and starts
                    // with AutoPlayType.SEQUENCE.
                    activity.playerViewModel.startPlayback(episode.id, autoPlayType = if (manual) AutoPlayType.NONE else AutoPlayType.SEQUENCE)
                }
            }
            else -> {
                Timber.d("do playNextEpisode, visible: " + visible + " id: " + nextRecommendation.episode.id)
                if (visible) {
                    val episode = nextRecommendation.episode
                    if (manual) {
                        val event = EndScreenEvent.EndScreenManualPlayRecommendationEvent(pageName, activity.getString(R.string.player_endscreen__credits__next_episode_title_countdown_android), episode.id, source)
                        activity.trackingManager.trackEvent(event)
                    } else {
                        val event = EndScreenEvent.EndScreenAutoPlayRecommendationEvent(pageName, activity.getString(R.string.player_endscreen__credits__next_episode_title_countdown_android), episode.id, source)
                        activity.trackingManager.trackEvent(event)
                    }

                    activity.playerViewModel.startPlayback(episode.id, autoPlayType = if (manual) AutoPlayType.NONE else AutoPlayType.SEQUENCE)
                }
            }
        }
    }
}
