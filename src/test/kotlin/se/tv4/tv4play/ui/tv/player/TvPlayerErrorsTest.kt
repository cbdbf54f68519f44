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
import fi.welnevik.R
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import se.tv4.tv4play.services.reno.RenoService
import stand.gateway.Gateway
import stand.rest.StandIns
import java.time.Duration

/**
 * An asset the playback stand-in refuses reaches the TV player through the app's own classes and
 * shows the message mapped to the error.
 */
@RunWith(RobolectricTestRunner::class)
class TvPlayerErrorsTest {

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
    fun missingSubscriptionShowsItsMessage() {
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
        // A Plus title for a viewer without it: MISSING_SUBSCRIPTION.
        val intent = Intent(app, TvPlayerActivity::class.java).putExtra("se.tv4.tv4play.asset", "movie-orbit")
        val message = app.getString(R.string.error_subscription_title)

        val activity = Robolectric.buildActivity(TvPlayerActivity::class.java, intent).setup().get()

        val deadline = System.currentTimeMillis() + 20_000
        while (message !in roots().flatMap { texts(it) }) {
            check(System.currentTimeMillis() < deadline) {
                "no \"$message\": ${activity.playerViewModel.contentState.value}, ${roots().flatMap { texts(it) }}"
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
    }

    // The error dialog has its own window: every window's views, as the platform's window manager holds them.
    @Suppress("UNCHECKED_CAST")
    private fun roots(): List<View> {
        val global = Class.forName("android.view.WindowManagerGlobal")
        val views = global.getDeclaredField("mViews").apply { isAccessible = true }
        return (views.get(global.getMethod("getInstance").invoke(null)) as List<View>).toList()
    }

    private fun texts(view: View): List<String> =
        (if (view is ViewRootForTest) texts(view.semanticsOwner.unmergedRootSemanticsNode) else emptyList()) +
            ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { texts(group.getChildAt(it)) } } ?: emptyList())

    private fun texts(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + node.children.flatMap { texts(it) }
}
