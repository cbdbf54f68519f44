package se.tv4.tv4play.ui.tv.player

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.startup.InitializationProvider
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
import stand.gateway.Gateway
import stand.rest.StandIns
import java.time.Duration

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
        fun startStandIns() {
            Gateway.start(18081)
            StandIns.startAll()
        }

        @JvmStatic
        @AfterClass
        fun stopStandIns() {
            StandIns.stopAll()
            Gateway.stop()
        }
    }

    @Test
    fun playsTheGivenAssetWithControls() {
        val app = RuntimeEnvironment.getApplication()
        // Frames come with the clock, so the spinner's endless animation does not keep the looper busy.
        ShadowChoreographer.setPostFrameCallbackDelay(16)
        Robolectric.setupContentProvider(InitializationProvider::class.java, "${app.packageName}.androidx-startup")
        // What the platform does when the player binds the notification service: creates it and hands its binder.
        val renoIntent = Intent(app, RenoService::class.java)
        val reno = Robolectric.buildService(RenoService::class.java, renoIntent).create().get()
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            renoIntent, ComponentName(app, RenoService::class.java), reno.onBind(renoIntent)
        )
        val intent = Intent(app, TvPlayerActivity::class.java).putExtra("se.tv4.tv4play.asset", "movie-harbour")

        val activity = Robolectric.buildActivity(TvPlayerActivity::class.java, intent).setup().get()

        val deadline = System.currentTimeMillis() + 20_000
        while (playerView(activity.window.decorView)?.player?.playbackState?.value != PlaybackState.PLAYING) {
            check(System.currentTimeMillis() < deadline) {
                "not playing: ${activity.playerViewModel.contentState.value}, " +
                    "${playerView(activity.window.decorView)?.player?.playbackState?.value}"
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
        repeat(10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
        val state = activity.playerViewModel.contentState.value as ContentState.Playable
        assertEquals("movie-harbour", state.playableAsset?.id)
        // The TV controls show the playing video's title.
        val shown = texts(activity.window.decorView)
        assertTrue(shown.toString(), "The Quiet Harbour" in shown)
    }

    private fun playerView(view: View): NordicPlayerView? =
        view as? NordicPlayerView
            ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { playerView(group.getChildAt(it)) } }

    private fun texts(view: View): List<String> =
        (if (view is ViewRootForTest) texts(view.semanticsOwner.unmergedRootSemanticsNode) else emptyList()) +
            ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { texts(group.getChildAt(it)) } } ?: emptyList())

    private fun texts(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + node.children.flatMap { texts(it) }
}
