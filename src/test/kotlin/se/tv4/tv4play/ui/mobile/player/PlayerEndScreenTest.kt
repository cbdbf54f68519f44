package se.tv4.tv4play.ui.mobile.player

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
import fi.welnevik.R
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import se.tv4.tv4play.domain.model.content.endscreen.EndScreenEpisodeRecommendation
import se.tv4.tv4play.services.reno.RenoService
import se.tv4.tv4play.ui.common.player.model.ContentState
import stand.gateway.Gateway
import stand.rest.StandIns
import java.time.Duration

/**
 * When an episode reaches its end credits, the phone player's end screen offers the series' next
 * episode (the recommendation comes from the gateway stand-in for the position the player reports).
 */
@RunWith(RobolectricTestRunner::class)
class PlayerEndScreenTest {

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
    fun endCreditsOfferTheNextEpisode() {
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
        val intent = Intent(app, PlayerActivity::class.java).putExtra("se.tv4.tv4play.asset", "ep-valley-1-1")

        val activity = Robolectric.buildActivity(PlayerActivity::class.java, intent).setup().get()

        val playNext = app.getString(R.string.player_endscreen__credits__play_next_cta)
        val deadline = System.currentTimeMillis() + 30_000
        while (playNext !in texts(activity.window.decorView)) {
            check(System.currentTimeMillis() < deadline) {
                "no end screen: ${activity.playerViewModel.contentState.value}, ${texts(activity.window.decorView)}"
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
        val state = activity.playerViewModel.contentState.value as ContentState.Playable
        val next = state.endScreenRecommendation?.nextContent as EndScreenEpisodeRecommendation
        assertEquals("ep-valley-1-2", next.episode.id)
    }

    private fun texts(view: View): List<String> =
        (if (view is ViewRootForTest) texts(view.semanticsOwner.unmergedRootSemanticsNode) else emptyList()) +
            ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { texts(group.getChildAt(it)) } } ?: emptyList())

    private fun texts(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + node.children.flatMap { texts(it) }
}
