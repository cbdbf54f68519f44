package se.tv4.tv4play.ui.mobile.player

import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.media3.common.C
import androidx.media3.ui.PlayerView
import androidx.mediarouter.app.MediaRouteButton
import fi.welnevik.R
import com.google.android.gms.cast.framework.CastContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import se.tv4.cc3.cast.CastOptionsProvider
import se.tv4.nordicplayer.player.cast.ShadowCastContextStandIn
import se.tv4.nordicplayer.player.cast.ShadowCastSessionManager
import se.tv4.nordicplayer.player.cast.ShadowPlayServicesPresent
import se.tv4.nordicplayer.state.PlaybackState
import se.tv4.nordicplayer.view.NordicPlayerView
import se.tv4.tv4play.ui.common.player.model.ContentState
import se.tv4.tv4play.ui.mobile.PhoneScreens
import se.tv4.tv4play.ui.mobile.StandInServersTest

/**
 * The phone player as the content page opens it, under the app's own Application and Koin modules:
 * given an asset id it fetches the asset and its playback from the stand-ins, plays the stream in
 * the full-screen player and shows the player's controls, with a cast button where Play services are present, and a
 * language choice of the stream's audio and subtitle tracks.
 */
@RunWith(RobolectricTestRunner::class)
class PlayerActivityTest : StandInServersTest() {
    @Test
    fun playsTheGivenAssetWithControls() {
        val activity = PhoneScreens.startPlayer("movie-harbour")
        val player = { PhoneScreens.find(activity.window.decorView, NordicPlayerView::class.java)?.player }

        PhoneScreens.idleUntil("playing", onTimeout = {
            "${activity.playerViewModel.contentState.value}, ${player()?.playbackState?.value}, ${player()?.error?.value}"
        }) { player()?.playbackState?.value == PlaybackState.PLAYING }
        PhoneScreens.settle(20)
        val state = activity.playerViewModel.contentState.value as ContentState.Playable
        assertEquals("movie-harbour", state.playableAsset?.id)
        // The controls show the playing video's title and its time.
        val shown = PhoneScreens.composeTexts(activity.window.decorView)
        assertTrue(shown.toString(), "The Quiet Harbour" in shown && shown.any { Regex("\\d\\d:\\d\\d").matches(it) })
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the screen is drawn
    fun aGuestSeesThePrerollAdThenTheContentAndAPauseAd() {
        val activity = PhoneScreens.startPlayer("movie-harbour")
        val player = { PhoneScreens.find(activity.window.decorView, NordicPlayerView::class.java)?.player }

        // The ad stand-in's preroll plays under the ad indicator, then the content.
        PhoneScreens.idleUntil("the preroll") { player()?.adState?.value != null }
        PhoneScreens.settle(300)
        assertTrue("Ad" in PhoneScreens.composeTexts(activity.window.decorView))
        PhoneScreens.idleUntil("the content") { player()?.adState?.value == null && player()?.playbackState?.value == PlaybackState.PLAYING }
        PhoneScreens.settle(300)
        assertFalse("Ad" in PhoneScreens.composeTexts(activity.window.decorView))
        // Paused, the player shows the pause ad's image, which its provider loads from the ad stand-in.
        player()!!.pause()
        PhoneScreens.idleUntil("the pause ad's image") { PhoneScreens.showsImage(activity.findViewById(R.id.compose_player_view)) }
    }

    @Test
    fun languageChoiceListsTheTracksAndShowsTheChosenSubtitles() {
        val activity = PhoneScreens.startPlayer("movie-harbour")
        fun all(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap { all(it) }
        fun button(label: String) = (activity.findViewById<ViewGroup>(R.id.compose_player_view)?.getChildAt(0) as? ViewRootForTest)
            ?.let { all(it.semanticsOwner.rootSemanticsNode) }.orEmpty().firstOrNull {
            SemanticsActions.OnClick in it.config && label in it.config.getOrNull(SemanticsProperties.Text).orEmpty().map { t -> t.text } +
                it.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()
        }
        // In real time, as the stream's segments load in real time and the clip is 4 s long.
        fun waitFor(what: String, check: () -> Boolean) = PhoneScreens.idleUntil(what) { check().also { if (!it) Thread.sleep(90) } }
        waitFor("the language button") { button("Language") != null }
        button("Language")!!.config[SemanticsActions.OnClick].action!!.invoke()
        // The stream's two audio languages, and its subtitle track beside Off.
        waitFor("the language choice") { listOf("Finnish", "Swedish", "Off", "English").all { button(it) != null } }
        button("English")!!.config[SemanticsActions.OnClick].action!!.invoke()
        val playerView = PhoneScreens.find(activity.window.decorView, PlayerView::class.java)!!
        // The player switches to the subtitle track (its cue text shows in the start command's tree).
        waitFor("the subtitle track") { playerView.player!!.currentTracks.groups.any { it.type == C.TRACK_TYPE_TEXT && it.isSelected } }
    }

    @Test
    @Config(shadows = [ShadowPlayServicesPresent::class, ShadowCastContextStandIn::class, ShadowCastSessionManager::class])
    fun castButtonIsSetUpWithTheCastFramework() {
        // Play services present (stand-in shadows); the app sets a placeholder receiver id, which the Cast library
        // refuses, where a build gives its receiver's id.
        CastOptionsProvider.chromecastWebReceiverId = "0A1B2C3D"
        val activity = PhoneScreens.startPlayer("movie-harbour")

        // The player's cast button offers the cast framework's routes, which its dialog lists.
        val castButton = { PhoneScreens.find(activity.window.decorView, MediaRouteButton::class.java) }
        PhoneScreens.idleUntil("the cast button") { castButton() != null }
        val castContext = CastContext.getSharedInstance(RuntimeEnvironment.getApplication())
        assertEquals(castContext.mergedSelector, castButton()!!.routeSelector)
    }
}
