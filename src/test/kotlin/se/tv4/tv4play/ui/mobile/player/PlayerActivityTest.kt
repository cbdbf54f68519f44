package se.tv4.tv4play.ui.mobile.player

import android.content.ComponentName
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.mediarouter.app.MediaRouteButton
import com.google.android.gms.cast.framework.CastContext
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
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
import se.tv4.tv4play.ui.common.player.model.ContentState
import se.tv4.tv4play.ui.mobile.PhoneScreens

/**
 * The phone player as the content page opens it, under the app's own Application and Koin modules:
 * given an asset id it fetches the asset and its playback from the stand-ins, plays the stream in
 * the full-screen player and shows the player's controls, with a cast button where Play services are present.
 */
@RunWith(RobolectricTestRunner::class)
class PlayerActivityTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startStandIns() = PhoneScreens.startServers()

        @JvmStatic
        @AfterClass
        fun stopStandIns() = PhoneScreens.stopServers()
    }

    @After
    fun tearDown() = PhoneScreens.tearDown()

    @Test
    fun playsTheGivenAssetWithControls() {
        val app = RuntimeEnvironment.getApplication()
        // Frames come with the clock, so the spinner's endless animation does not keep the looper busy.
        ShadowChoreographer.setPostFrameCallbackDelay(16)
        PhoneScreens.startup()
        // What the platform does when the player binds the notification service: creates it and hands its binder.
        val renoIntent = Intent(app, RenoService::class.java)
        val reno = Robolectric.buildService(RenoService::class.java, renoIntent).create().get()
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            renoIntent, ComponentName(app, RenoService::class.java), reno.onBind(renoIntent)
        )
        val intent = Intent(app, PlayerActivity::class.java).putExtra("se.tv4.tv4play.asset", "movie-harbour")

        val activity = Robolectric.buildActivity(PlayerActivity::class.java, intent).setup().get()

        PhoneScreens.idleUntil("playing", onTimeout = {
            "${activity.playerViewModel.contentState.value}, " +
                "${playerView(activity.window.decorView)?.player?.playbackState?.value}, " +
                "${playerView(activity.window.decorView)?.player?.error?.value}"
        }) { playerView(activity.window.decorView)?.player?.playbackState?.value == PlaybackState.PLAYING }
        PhoneScreens.settle(20)
        val state = activity.playerViewModel.contentState.value as ContentState.Playable
        assertEquals("movie-harbour", state.playableAsset?.id)
        // The controls show the playing video's title and its time.
        val shown = PhoneScreens.composeTexts(activity.window.decorView)
        assertTrue(shown.toString(), "The Quiet Harbour" in shown && shown.any { Regex("\\d\\d:\\d\\d").matches(it) })
    }

    @Test
    @Config(shadows = [ShadowPlayServicesPresent::class, ShadowCastContextStandIn::class, ShadowCastSessionManager::class])
    fun castButtonIsSetUpWithTheCastFramework() {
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

        // The player's cast button offers the cast framework's routes, which its dialog lists.
        PhoneScreens.idleUntil("the cast button") { castButton(activity.window.decorView) != null }
        val castContext = CastContext.getSharedInstance(app)
        assertEquals(castContext.mergedSelector, castButton(activity.window.decorView)!!.routeSelector)
    }

    private fun castButton(view: View): MediaRouteButton? =
        view as? MediaRouteButton
            ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { castButton(group.getChildAt(it)) } }

    private fun playerView(view: View): NordicPlayerView? =
        view as? NordicPlayerView
            ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { playerView(group.getChildAt(it)) } }
}
