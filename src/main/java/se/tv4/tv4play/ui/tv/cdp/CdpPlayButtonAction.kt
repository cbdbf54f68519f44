package se.tv4.tv4play.ui.tv.cdp

import se.tv4.tv4play.domain.model.content.movie.MovieWithCdpContent

/**
 * Plays [content] in [activity]; action 0 starts it over, any other action plays it normally.
 */
class CdpPlayButtonAction(
    val activity: CdpActivity,
    val content: MovieWithCdpContent,
    val action: Int,
) : Function0<Unit> {
    override fun invoke() {
        when (action) {
            // The flag is true only for action 0. This is the reverse of SuggestedEpisodePlayAction
            // and SportEventPlayAction.
            0 -> activity.play(content, true)
            else -> activity.play(content, false)
        }
    }
}
