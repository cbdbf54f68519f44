package se.tv4.tv4play.ui.mobile.player

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import com.google.android.gms.cast.framework.CastContext
import fi.welnevik.R
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import se.tv4.cc3.cast.CastOptionsProvider
import se.tv4.cc3.dto.cc3.PlaybackState as CastPlaybackState
import se.tv4.nordicplayer.player.LocalPlayer
import se.tv4.nordicplayer.player.cast.CastProviderImpl
import se.tv4.nordicplayer.player.cast.ShadowCastContextStandIn
import se.tv4.nordicplayer.player.cast.ShadowCastSessionManager
import se.tv4.nordicplayer.player.cast.ShadowPlayServicesPresent
import se.tv4.nordicplayer.state.PlaybackState
import se.tv4.nordicplayer.view.NordicPlayerView
import se.tv4.tv4play.ui.mobile.PhoneScreens
import se.tv4.tv4play.ui.mobile.player.config.CastProviderHolder
import stand.cast.CastDeviceStandIn
import java.time.Duration

/**
 * Casting from the phone player: while the device connects the local player lets go of the video, which then moves to
 * the device and plays on there; the player names the device and shows its progress, its play/pause button (showing
 * pause while it plays, play while paused) pauses and plays it there, and the device's end is the player's end; another
 * item played while casting goes to the device, from its own start.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the play/pause button's glyph is drawn
class PlayerCastTest {
    @After
    fun tearDown() = PhoneScreens.tearDown()

    @Test
    @Config(shadows = [ShadowPlayServicesPresent::class, ShadowCastContextStandIn::class, ShadowCastSessionManager::class])
    fun castingMovesPlaybackToTheDeviceWhereItPauses() {
        val app = RuntimeEnvironment.getApplication()
        // Play services present (stand-in shadows); the app sets a placeholder receiver id, which the Cast library
        // refuses, where a build gives its receiver's id.
        CastOptionsProvider.chromecastWebReceiverId = "0A1B2C3D"
        val activity = PhoneScreens.startPlayer("movie-harbour")
        val texts = { PhoneScreens.composeTexts(activity.window.decorView) }
        realTimeUntil("playing") {
            PhoneScreens.find(activity.window.decorView, NordicPlayerView::class.java)?.player?.playbackState?.value == PlaybackState.PLAYING
        }
        val local = PhoneScreens.find(activity.window.decorView, NordicPlayerView::class.java)!!.player as LocalPlayer

        // The user picks the device in the cast dialog: its session starts and the player moves the video to it,
        // from where it played, and shows the device's progress.
        val castContext = CastContext.getSharedInstance(app)
        val device = CastDeviceStandIn(app, castContext.castOptions.receiverApplicationId, "session-1", "Living room")
        device.offer("movie-harbour", "The Quiet Harbour", null, 60.0, false, emptyList())
        ShadowCastSessionManager.of(castContext.sessionManager).start(device)
        val playingOn = app.getString(R.string.chromecast__playing, "Living room")
        realTimeUntil("the video on the device") { device.assetId == "movie-harbour" && texts().any { it.startsWith(playingOn) } }
        device.advance(30.0)
        PhoneScreens.idleUntil("the device's progress", onTimeout = { texts().toString() }) { texts().any { Regex("00:3\\d").matches(it) } }
        assertFalse(local.exoPlayer.playWhenReady)
        assertFalse(showsPlay(activity))
        assertNull(shadowOf(app).peekNextStartedActivity())

        // The player's play/pause button pauses the device, and the player's state follows it.
        val castProvider = GlobalContext.get().get<CastProviderHolder>().castProvider as CastProviderImpl
        playPauseButton(activity).config[SemanticsActions.OnClick].action!!.invoke()
        PhoneScreens.idleUntil("paused") { device.remoteMediaClient.isPaused && castProvider.playbackState.value == CastPlaybackState.PAUSED }
        assertTrue(texts().any { it.startsWith(playingOn) })

        // Pressed again, once the controls show the pause (the click paused the device at once, before they recomposed),
        // it plays on there, to the device's end, which the player shows as its own end.
        PhoneScreens.settle(500)
        assertTrue(showsPlay(activity))
        playPauseButton(activity).config[SemanticsActions.OnClick].action!!.invoke()
        PhoneScreens.idleUntil("playing again", onTimeout = { "${device.remoteMediaClient.playerState} ${castProvider.playbackState.value}" }) { device.remoteMediaClient.isPlaying }
        device.advance(60.0)
        PhoneScreens.idleUntil("the end", onTimeout = { texts().toString() }) { shadowOf(app).peekNextStartedActivity() != null }
        assertEquals(RecommendedTitlesActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)

        // Another item played while casting goes to the device.
        device.offer("ep-valley-1-1", "The Letter", null, 60.0, false, emptyList())
        val letter = Robolectric.buildActivity(PlayerActivity::class.java, PhoneScreens.playerIntent(PlayerActivity::class.java, "ep-valley-1-1")).setup().get()
        PhoneScreens.idleUntil("the second item on the device", onTimeout = { "${device.assetId}" }) {
            device.assetId == "ep-valley-1-1" && device.remoteMediaClient.hasMediaSession()
        }
        // It starts from its own start, not where the movie ended (01:00), on the device and in the player.
        PhoneScreens.settle(500)
        assertEquals(0L, device.remoteMediaClient.approximateStreamPosition)
        val shown = PhoneScreens.composeTexts(letter.window.decorView)
        assertTrue(shown.toString(), "00:00" in shown)
    }

    /** Idles the main looper in step with real time, so the 4 s local stream still plays when the device connects. */
    private fun realTimeUntil(what: String, check: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        while (!check()) {
            check(System.currentTimeMillis() < deadline) { "timed out waiting for $what" }
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        }
    }

    /** The player's play/pause button: the unlabelled control that its controls centre on the screen. */
    private fun playPauseButton(activity: PlayerActivity): SemanticsNode {
        val compose = activity.findViewById<ViewGroup>(R.id.compose_player_view).getChildAt(0) as ViewRootForTest
        val root = compose.semanticsOwner.rootSemanticsNode
        fun all(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap { all(it) }
        return all(root).filter {
            SemanticsActions.OnClick in it.config && SemanticsProperties.ContentDescription !in it.config &&
                SemanticsProperties.Text !in it.config && it.boundsInRoot.width < root.boundsInRoot.width / 2
        }.minBy { (it.boundsInRoot.center - root.boundsInRoot.center).getDistance() }
    }

    /** Whether the play/pause button shows play: play's triangle covers the glyph's centre, between pause's two bars. */
    private fun showsPlay(activity: PlayerActivity): Boolean {
        val view = activity.findViewById<ViewGroup>(R.id.compose_player_view).getChildAt(0)
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }
        val centre = playPauseButton(activity).boundsInRoot.center
        // Compared with the button's own colour above the glyph (15 dp up: 9 of the 40 dp glyph's 24 units).
        val above = centre.y - 15 * activity.resources.displayMetrics.density
        return bitmap.getPixel(centre.x.toInt(), centre.y.toInt()) != bitmap.getPixel(centre.x.toInt(), above.toInt())
    }

    companion object {
        @JvmStatic
        @BeforeClass
        fun startStandIns() = PhoneScreens.startServers()

        @JvmStatic
        @AfterClass
        fun stopStandIns() = PhoneScreens.stopServers()
    }
}
