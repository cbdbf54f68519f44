package se.tv4.tv4play.ui.mobile.player

import fi.welnevik.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import se.tv4.tv4play.domain.model.content.endscreen.EndScreenEpisodeRecommendation
import se.tv4.tv4play.ui.common.player.model.ContentState
import se.tv4.tv4play.ui.mobile.PhoneScreens
import se.tv4.tv4play.ui.mobile.StandInServersTest

/**
 * When an episode reaches its end credits, the phone player's end screen offers the series' next
 * episode (the recommendation comes from the gateway stand-in for the position the player reports).
 */
@RunWith(RobolectricTestRunner::class)
class PlayerEndScreenTest : StandInServersTest() {
    @Test
    fun endCreditsOfferTheNextEpisode() {
        val activity = PhoneScreens.startPlayer("ep-valley-1-1")

        val playNext = activity.getString(R.string.player_endscreen__credits__play_next_cta)
        PhoneScreens.idleUntil("the end screen", 30_000, onTimeout = {
            "${activity.playerViewModel.contentState.value}, ${PhoneScreens.composeTexts(activity.window.decorView)}"
        }) { playNext in PhoneScreens.composeTexts(activity.window.decorView) }
        val state = activity.playerViewModel.contentState.value as ContentState.Playable
        val next = state.endScreenRecommendation?.nextContent as EndScreenEpisodeRecommendation
        // The series' episodes in order: the one offered follows the one playing (once an episode has
        // played to its end the player goes on to the next, whose credits may be the ones seen here).
        val episodes = listOf("ep-valley-1-1", "ep-valley-1-2", "ep-valley-1-3", "ep-valley-2-1", "ep-valley-2-2")
        assertEquals(episodes[episodes.indexOf(state.playableAsset?.id) + 1], next.episode.id)
    }

    @Test
    fun nextEpisodesPlayOneAfterAnother() {
        val activity = PhoneScreens.startPlayer("ep-valley-1-1")
        PhoneScreens.idleUntil("the third episode", 60_000, onTimeout = { "${activity.playerViewModel.contentState.value}" }) {
            check(!activity.isFinishing) { "the player closed" }
            (activity.playerViewModel.contentState.value as? ContentState.Playable)?.playableAsset?.id == "ep-valley-1-3"
        }
    }
}
