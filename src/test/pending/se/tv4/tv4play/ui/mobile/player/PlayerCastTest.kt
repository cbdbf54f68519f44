package se.tv4.tv4play.ui.mobile.player

// Pending: under the test's looper the device's session starts and the player shows "Playing on", but the cast player
// loads nothing on the device (its assetId stays null), while `./start phone --cast` moves playback as this test expects.

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.mediarouter.app.MediaRouteButton
import com.google.android.gms.cast.framework.CastContext
import fi.welnevik.R
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowChoreographer
import se.tv4.cc3.cast.CastOptionsProvider
import se.tv4.nordicplayer.player.cast.ShadowCastContextStandIn
import se.tv4.nordicplayer.player.cast.ShadowCastSessionManager
import se.tv4.nordicplayer.player.cast.ShadowPlayServicesPresent
import se.tv4.nordicplayer.state.PlaybackState
import se.tv4.nordicplayer.view.NordicPlayerView
import se.tv4.tv4play.services.reno.RenoService
import se.tv4.tv4play.ui.mobile.PhoneScreens
import stand.cast.CastDeviceStandIn
import java.time.Duration

/** Casting from the phone player: once the device's session starts, the playing video moves to the device, whose progress and end the player shows. */
@RunWith(RobolectricTestRunner::class)
class PlayerCastTest {
    @After
    fun tearDown() = PhoneScreens.tearDown()

    @Test
    @Config(shadows = [ShadowPlayServicesPresent::class, ShadowCastContextStandIn::class, ShadowCastSessionManager::class])
    fun castingMovesPlaybackToTheDevice() {
        val app = RuntimeEnvironment.getApplication()
        // Play services present (stand-in shadows); the app sets a placeholder receiver id, which the Cast library
        // refuses, where a build gives its receiver's id.
        CastOptionsProvider.chromecastWebReceiverId = "0A1B2C3D"
        ShadowChoreographer.setPostFrameCallbackDelay(16)
        PhoneScreens.startup()
        val renoIntent = Intent(app, RenoService::class.java)
        val reno = Robolectric.buildService(RenoService::class.java, renoIntent).create().get()
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            renoIntent, ComponentName(app, RenoService::class.java), reno.onBind(renoIntent)
        )
        val intent = Intent(app, PlayerActivity::class.java).putExtra("se.tv4.tv4play.asset", "movie-harbour")
        val activity = Robolectric.buildActivity(PlayerActivity::class.java, intent).setup().get()
        val texts = { PhoneScreens.composeTexts(activity.window.decorView) }
        // The player's cast button is set up with the cast framework's routes.
        PhoneScreens.idleUntil("the cast button", onTimeout = { texts().toString() }) { castButton(activity.window.decorView) != null }
        val castContext = CastContext.getSharedInstance(app)
        assertEquals(castContext.mergedSelector, castButton(activity.window.decorView)!!.routeSelector)
        realTimeUntil("playing") { playerView(activity.window.decorView)?.player?.playbackState?.value == PlaybackState.PLAYING }

        // The user picks the device in the cast dialog: its session starts and the player moves the video to it, whose
        // progress and end the player shows.
        val device = CastDeviceStandIn(app, castContext.castOptions.receiverApplicationId, "session-1")
        device.offer("movie-harbour", 60.0, false, emptyList())
        ShadowCastSessionManager.of(castContext.sessionManager).start(device)
        val playingOn = app.getString(R.string.chromecast__playing, "")
        realTimeUntil("the video on the device") { device.assetId == "movie-harbour" && texts().any { it.startsWith(playingOn) } }
        device.advance(30.0)
        PhoneScreens.idleUntil("the device's progress", onTimeout = { texts().toString() }) { "00:30" in texts() }
        device.advance(30.0)
        PhoneScreens.idleUntil("the end screen", onTimeout = { texts().toString() }) {
            app.getString(R.string.player_endscreen__credits__see_credits_cta) in texts()
        }
    }

    /** Idles the main looper in step with real time, so the 4 s stream plays as long as it takes to connect. */
    private fun realTimeUntil(what: String, check: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        while (!check()) {
            check(System.currentTimeMillis() < deadline) { "timed out waiting for $what" }
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        }
    }

    private fun castButton(view: View): MediaRouteButton? =
        view as? MediaRouteButton
            ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { castButton(group.getChildAt(it)) } }

    private fun playerView(view: View): NordicPlayerView? =
        view as? NordicPlayerView
            ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { playerView(group.getChildAt(it)) } }

    companion object {
        @JvmStatic
        @BeforeClass
        fun startStandIns() = PhoneScreens.startServers()

        @JvmStatic
        @AfterClass
        fun stopStandIns() = PhoneScreens.stopServers()
    }
}
