package se.tv4.tv4play.ui.tv.player

import android.content.Intent
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.AudioDeviceInfoBuilder
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import se.tv4.nordicplayer.state.PlaybackState
import se.tv4.nordicplayer.view.NordicPlayerView
import se.tv4.tv4play.ui.mobile.PhoneScreens
import java.time.Duration
import se.tv4.tv4play.ui.mobile.StandInServersTest

/**
 * The TV player as a TV page opens it, under the app's own Application and Koin modules: given an
 * asset id it fetches the asset and its playback from the stand-ins, plays the stream in the player
 * view and shows the player's controls; at the end of a series' last episode it opens the recommended titles, whose
 * trailers play as the remote moves between them. A guest sees the preroll under the ad indicator, and the remote's
 * play/pause key pauses the content and shows the pause ad.
 */
@RunWith(RobolectricTestRunner::class)
class TvPlayerActivityTest : StandInServersTest() {
    @Test
    fun playsTheGivenEpisodeWithControlsThenTheRecommendedTitlesWithTheirTrailers() {
        // The series' last episode: it has no next one.
        val activity = play("ep-valley-2-2")

        // The 4 s stream plays to its end on a clock that runs no faster than real time, as the gateway's answer does.
        val end = System.currentTimeMillis() + 90_000
        var titleShown = false
        var started: Intent? = null
        while (started == null) {
            check(System.currentTimeMillis() < end) {
                "no recommended titles (title shown: $titleShown): " + playerView(activity.window.decorView)?.player?.playbackState?.value
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
            // The TV controls show the playing episode's title.
            titleShown = titleShown || playerView(activity.window.decorView)?.player?.playbackState?.value == PlaybackState.PLAYING &&
                "The Mill" in PhoneScreens.composeTexts(activity.window.decorView)
            started = shadowOf(activity).nextStartedActivity?.takeIf { it.component?.className == RecommendedTitlesActivity::class.java.name }
        }
        assertTrue(titleShown)
        // At its end the player opens the recommended titles in its place: the first, The Quiet Harbour, with its buttons.
        assertTrue(activity.isFinishing)
        val screen = Robolectric.buildActivity(RecommendedTitlesActivity::class.java, started).setup().get().window.decorView
        val texts = { PhoneScreens.composeTexts(screen) }
        PhoneScreens.idleUntil("the recommended titles", onTimeout = { texts().toString() }) {
            texts().containsAll(listOf("A lighthouse keeper finds a letter that was never sent.", "Play now"))
        }

        // After 5 s on The Quiet Harbour its trailer plays; RIGHT moves on to Last Orbit (no trailer), LEFT back to the harbour's.
        PhoneScreens.idleUntil("the harbour's trailer") { playerView(screen) != null }
        PhoneScreens.key(screen, KeyEvent.KEYCODE_DPAD_RIGHT)
        PhoneScreens.idleUntil("Last Orbit", onTimeout = { texts().toString() }) {
            "Two engineers race to bring a station home." in texts() && "Play now" in texts() && playerView(screen) == null
        }
        PhoneScreens.key(screen, KeyEvent.KEYCODE_DPAD_LEFT)
        PhoneScreens.idleUntil("the harbour's trailer again") { "A lighthouse keeper finds a letter that was never sent." in texts() && playerView(screen) != null }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the screen is drawn
    fun aGuestSeesThePrerollThenThePauseAdByTheRemotesPlayPauseKey() {
        val activity = play("clip-harbour-making")
        val screen = activity.window.decorView
        val player = { playerView(screen)?.player }

        PhoneScreens.idleUntil("the preroll") { player()?.adState?.value != null }
        PhoneScreens.settle(300)
        assertTrue("Ad" in PhoneScreens.composeTexts(screen))
        PhoneScreens.idleUntil("the content") { player()?.adState?.value == null && player()?.playbackState?.value == PlaybackState.PLAYING }
        // The remote's key pauses the player, which shows the pause ad's image (the screen's only one).
        PhoneScreens.key(screen, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)
        PhoneScreens.idleUntil("the pause ad's image") { PhoneScreens.showsImage(PhoneScreens.find(screen, ComposeView::class.java)!!) }
    }

    @Test
    fun theControlsShowThePlayButtonAndTheTimesWhileTheEpisodePlays() {
        val activity = play("ep-valley-2-1")
        val screen = activity.window.decorView
        val player = { playerView(screen)?.player }

        PhoneScreens.idleUntil("the times", onTimeout = { PhoneScreens.composeTexts(screen).toString() }) {
            player()?.isPlaying?.value == true && PhoneScreens.composeTexts(screen).any { it.matches(Regex("-00:0[1-4]")) }
        }
        // The play button (the controls' one button without a label) has the focus: CENTER pauses.
        // The stand-in's 4 s stream can bring the end screen during the preroll, which takes the focus away, so it is
        // given back to the button here.
        fun all(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap { all(it) }
        fun roots(view: View): List<ViewRootForTest> = listOfNotNull(view as? ViewRootForTest) +
            ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { roots(group.getChildAt(it)) } } ?: emptyList())
        val nodes = roots(screen).flatMap { all(it.semanticsOwner.rootSemanticsNode) }
        val playButton = nodes.single { SemanticsProperties.Role in it.config && all(it).none { n -> SemanticsProperties.Text in n.config } }
        playButton.config[SemanticsActions.RequestFocus].action!!.invoke()
        PhoneScreens.key(screen, KeyEvent.KEYCODE_DPAD_CENTER)
        // Paused by the key, a second or more before the stream's end (where the player pauses while the next loads).
        assertTrue(player()?.isPaused?.value == true)
    }

    @Test
    fun aPausedEpisodeShowsNoLoadingIndicator() {
        val activity = play("ep-valley-2-1")
        val screen = activity.window.decorView
        val player = { playerView(screen)?.player }

        PhoneScreens.idleUntil("the episode") { player()?.isPlaying?.value == true && player()?.adState?.value == null }
        PhoneScreens.key(screen, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)
        PhoneScreens.idleUntil("the pause") { player()?.isPaused?.value == true }
        PhoneScreens.settle(300)
        // The loading indicator is the screen's one indeterminate progress bar.
        fun all(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap { all(it) }
        val root = PhoneScreens.find(screen, ComposeView::class.java)!!.getChildAt(0) as ViewRootForTest
        assertTrue(all(root.semanticsOwner.unmergedRootSemanticsNode).none {
            it.config.getOrNull(SemanticsProperties.ProgressBarRangeInfo) == ProgressBarRangeInfo.Indeterminate
        })
    }

    @Test
    fun aPausedEpisodeStaysLoadedAndPausedWhenTheHdmiOutputIsUnplugged() {
        val activity = play("ep-valley-2-1")
        val screen = activity.window.decorView
        val player = { playerView(screen)?.player }
        val audio = shadowOf(activity.getSystemService(AudioManager::class.java))
        val hdmi = AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_HDMI).build()
        audio.addOutputDevice(hdmi, false)

        PhoneScreens.idleUntil("the episode") { player()?.isPlaying?.value == true }
        PhoneScreens.key(screen, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)
        PhoneScreens.idleUntil("the pause") { player()?.isPaused?.value == true }
        // Unplugging the HDMI output pauses the loaded episode again; it does not reset the player.
        audio.removeOutputDevice(hdmi, true)
        PhoneScreens.settle(300)
        assertTrue(player()?.isPaused?.value == true && player()?.playbackState?.value != PlaybackState.UNINITIALISED)
    }

    private fun play(assetId: String): TvPlayerActivity {
        PhoneScreens.playerPlatform()
        return Robolectric.buildActivity(TvPlayerActivity::class.java, PhoneScreens.playerIntent(TvPlayerActivity::class.java, assetId)).setup().get()
    }

    private fun playerView(view: View): NordicPlayerView? = PhoneScreens.find(view, NordicPlayerView::class.java)
}
