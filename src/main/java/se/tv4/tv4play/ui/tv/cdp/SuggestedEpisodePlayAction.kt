package se.tv4.tv4play.ui.tv.cdp

import se.tv4.tv4play.domain.model.content.series.SuggestedEpisode

/**
 * Plays the episode of [suggestedEpisode] in [activity]; action 0 plays it normally,
 * any other action starts it over.
 */
class SuggestedEpisodePlayAction(
    val activity: CdpActivity,
    val suggestedEpisode: SuggestedEpisode,
    val action: Int,
) : Function0<Unit> {
    override fun invoke() {
        when (action) {
            // Only the episode is passed on. Action 0 maps to false here, the opposite of
            // CdpPlayButtonAction.
            0 -> activity.play(suggestedEpisode.episode, false)
            else -> activity.play(suggestedEpisode.episode, true)
        }
    }
}
