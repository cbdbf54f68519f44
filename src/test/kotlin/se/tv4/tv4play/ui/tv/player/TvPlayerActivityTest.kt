package se.tv4.tv4play.ui.tv.player

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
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
import se.tv4.nordicplayer.view.NordicPlayerView
import se.tv4.tv4play.services.reno.RenoService
import se.tv4.tv4play.ui.common.player.model.ContentState
import stand.gateway.Gateway
import stand.rest.StandIns

/**
 * The TV player as a TV page opens it, under the app's own Application and Koin modules: given an
 * asset id it fetches the asset and its playback from the stand-ins and shows it in the player view.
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
    fun startsPlaybackOfTheGivenAsset() {
        val app = RuntimeEnvironment.getApplication()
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
        var state = activity.playerViewModel.contentState.value
        while (state !is ContentState.Playable) {
            check(System.currentTimeMillis() < deadline) { "not playable, last $state" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
            state = activity.playerViewModel.contentState.value
        }
        assertEquals("movie-harbour", state.playableAsset?.id)
        repeat(20) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue(hasPlayerView(activity.window.decorView))
    }

    private fun hasPlayerView(view: View): Boolean =
        view is NordicPlayerView && view.isShown ||
            view is ViewGroup && (0 until view.childCount).any { hasPlayerView(view.getChildAt(it)) }
}
