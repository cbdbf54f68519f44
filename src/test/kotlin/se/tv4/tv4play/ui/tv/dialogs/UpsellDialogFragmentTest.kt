package se.tv4.tv4play.ui.tv.dialogs

import android.app.UiModeManager
import android.content.Context
import android.content.res.Configuration
import android.os.Looper
import android.view.View
import androidx.startup.InitializationProvider
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import se.tv4.tv4play.ui.mobile.cdp.CdpLauncher
import se.tv4.tv4play.ui.tv.cdp.CdpActivity
import stand.gateway.Gateway
import stand.rest.StandIns
import java.time.Duration

/**
 * A locked program (one its upsell names a package for) on the TV program page, under the app's own
 * graph and the stand-in servers: its upsell banner opens the upsell dialog naming the package, and
 * the dialog's button closes it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
class UpsellDialogFragmentTest {
    companion object {
        @BeforeClass @JvmStatic fun servers() {
            Gateway.start(18081)
            StandIns.startAll()
        }

        @AfterClass @JvmStatic fun stopServers() {
            StandIns.stopAll()
            Gateway.stop()
        }
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    private fun idleUntil(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            if (System.currentTimeMillis() > end) throw AssertionError("no $what")
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        }
    }

    @Test
    fun lockedProgramOpensTheUpsellDialog() {
        val app = RuntimeEnvironment.getApplication()
        Robolectric.setupContentProvider(InitializationProvider::class.java, "${app.packageName}.androidx-startup")
        shadowOf(app.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager)
            .setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION)

        val intent = CdpLauncher.createIntent(app, CdpLauncher.LaunchParams("movie-orbit"))
        val page = Robolectric.buildActivity(CdpActivity::class.java, intent).setup().get()
        idleUntil("upsell banner") { page.binding.upsellBanner.visibility == View.VISIBLE && page.binding.progressBar.visibility != View.VISIBLE }

        page.binding.upsellBanner.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = page.supportFragmentManager.findFragmentByTag("UpsellDialogFragment") as UpsellDialogFragment
        assertEquals("Included in Plus", dialog.binding!!.title.text.toString())

        dialog.binding!!.button.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(page.supportFragmentManager.findFragmentByTag("UpsellDialogFragment"))
    }
}
