package se.tv4.tv4play.ui.tv.player

import android.content.Intent
import android.os.Looper
import androidx.startup.InitializationProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import se.tv4.tv4play.ui.common.player.model.ContentState

/**
 * The TV player as a TV page opens it, under the app's own Application and Koin modules: given an
 * asset id it fetches the asset and its playback from the stand-ins and becomes playable.
 */
@RunWith(RobolectricTestRunner::class)
class TvPlayerActivityTest {

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun startsPlaybackOfTheGivenAsset() {
        val app = RuntimeEnvironment.getApplication()
        Robolectric.setupContentProvider(InitializationProvider::class.java, "${app.packageName}.androidx-startup")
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
    }
}
