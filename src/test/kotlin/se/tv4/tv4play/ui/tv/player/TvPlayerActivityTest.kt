package se.tv4.tv4play.ui.tv.player

import android.content.ComponentName
import android.content.Intent
import android.view.View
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
import org.robolectric.shadows.ShadowChoreographer
import se.tv4.nordicplayer.state.PlaybackState
import se.tv4.nordicplayer.view.NordicPlayerView
import se.tv4.tv4play.services.reno.RenoService
import se.tv4.tv4play.ui.common.player.model.ContentState
import se.tv4.tv4play.ui.mobile.PhoneScreens

/**
 * The TV player as a TV page opens it, under the app's own Application and Koin modules: given an
 * asset id it fetches the asset and its playback from the stand-ins, plays the stream in the player
 * view and shows the player's controls.
 */
@RunWith(RobolectricTestRunner::class)
class TvPlayerActivityTest {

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
        val intent = Intent(app, TvPlayerActivity::class.java).putExtra("se.tv4.tv4play.asset", "movie-harbour")

        val activity = Robolectric.buildActivity(TvPlayerActivity::class.java, intent).setup().get()

        PhoneScreens.idleUntil("playing", onTimeout = {
            "${activity.playerViewModel.contentState.value}, ${playerView(activity.window.decorView)?.player?.playbackState?.value}"
        }) { playerView(activity.window.decorView)?.player?.playbackState?.value == PlaybackState.PLAYING }
        PhoneScreens.settle(200)
        val state = activity.playerViewModel.contentState.value as ContentState.Playable
        assertEquals("movie-harbour", state.playableAsset?.id)
        // The TV controls show the playing video's title.
        val shown = PhoneScreens.composeTexts(activity.window.decorView)
        assertTrue(shown.toString(), "The Quiet Harbour" in shown)
    }

    private fun playerView(view: View): NordicPlayerView? = PhoneScreens.find(view, NordicPlayerView::class.java)
}
