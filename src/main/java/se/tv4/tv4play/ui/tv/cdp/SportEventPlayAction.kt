package se.tv4.tv4play.ui.tv.cdp

import se.tv4.tv4play.domain.model.content.sport.SportEventWithCdpContent

/**
 * Plays [sportEvent] in [activity]; action 0 plays it normally, any other action starts it over.
 */
class SportEventPlayAction(
    val activity: CdpActivity,
    val sportEvent: SportEventWithCdpContent,
    val action: Int,
) : Function0<Unit> {
    override fun invoke() {
        when (action) {
            // This uses the same mapping as SuggestedEpisodePlayAction: false for action 0, true
            // for anything else.
            0 -> activity.play(sportEvent, false)
            else -> activity.play(sportEvent, true)
        }
    }
}
