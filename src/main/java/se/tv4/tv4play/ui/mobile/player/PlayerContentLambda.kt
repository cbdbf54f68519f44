/*
 * Holds six untyped slots and a button code, and on composition casts the slots to the argument
 * types of one of four composables and calls it. The slot order must match what the chosen branch
 * casts, otherwise composition throws ClassCastException. Button 0 shows season episodes, 1 shows
 * the fragment's end-credits next episode, 2 shows the TV next-clips view, and any other value
 * shows the TV end-credits next episode.
 */
package se.tv4.tv4play.ui.mobile.player

import androidx.compose.runtime.Composable
import se.tv4.tv4play.domain.model.content.series.Episode
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import se.tv4.nordicplayer.player.Player
import se.tv4.nordicplayer.state.EndCreditsState
import se.tv4.tv4play.domain.model.content.endscreen.EndScreenEpisodeRecommendation
import se.tv4.tv4play.domain.model.content.endscreen.EndScreenRecommendation
import se.tv4.tv4play.domain.model.content.playable.PlayableAsset
import se.tv4.tv4play.domain.model.content.pnc.PushNextContent
import se.tv4.tv4play.services.tracking.TrackingManager
import se.tv4.tv4play.ui.common.player.viewmodel.PlayerEpisodesViewModel
import se.tv4.tv4play.ui.tv.player.TvPlayerActivity

/**
 * Shared composable content; [button] selects which composable is invoked
 * and how the stored arguments are interpreted.
 */
class PlayerContentLambda(
    private val first: Any,
    private val second: Any?,
    private val third: Any?,
    private val fourth: Any?,
    private val fifth: Any?,
    private val sixth: Any?,
    private val button: Int,
) : @Composable () -> Unit {

    /**
     * This constructor fills the slots for the end-credits branches: the receiver, then content
     * name, page name, id, recommendation and state. The id is therefore read from the fourth
     * slot, although it is the second parameter here. The receiver must be a
     * FullScreenPlayerFragment for button 1 and a TvPlayerActivity for the other values.
     */
    constructor(
        receiver: Any,
        id: String?,
        contentName: String?,
        pageName: String?,
        nextRecommendation: EndScreenEpisodeRecommendation,
        state: EndCreditsState,
        button: Int,
    ) : this(
        first = receiver,
        second = contentName,
        third = pageName,
        fourth = id,
        fifth = nextRecommendation,
        sixth = state,
        button = button,
    )

    @Suppress("UNCHECKED_CAST")
    @Composable
    override fun invoke() {
        // Unlike the fragment path, the TV end-credits path in the else branch turns a null
        // content name or page name into an empty string.
        when (button) {
            // Expects two FocusRequesters, the view model, a non-null page name, the tracking
            // manager and an episode callback, in slot order. The cast to a function type is
            // unchecked, which is why the warning is suppressed.
            0 -> SeasonEpisodes(
                first as FocusRequester,
                second as FocusRequester,
                third as PlayerEpisodesViewModel,
                fourth as String,
                fifth as TrackingManager,
                sixth as (Episode) -> Unit,
            )
            1 -> (first as FullScreenPlayerFragment).ShowAutoPlayOtherProgramNextEpisode(
                fourth as String?,
                second as String?,
                third as String?,
                fifth as EndScreenEpisodeRecommendation,
                sixth as EndCreditsState,
            )
            // Slots two and three must hold a Modifier and a Player; the last three slots may be
            // null.
            2 -> (first as TvPlayerActivity).ShowNextClipsView(
                second as Modifier,
                third as Player,
                fourth as PushNextContent?,
                fifth as PlayableAsset?,
                sixth as EndScreenRecommendation?,
            )
            else -> (first as TvPlayerActivity).ShowAutoPlayOtherProgramNextEpisode(
                fourth as String?,
                (second as String?).orEmpty(),
                (third as String?).orEmpty(),
                fifth as EndScreenEpisodeRecommendation,
                sixth as EndCreditsState,
            )
        }
    }
}
