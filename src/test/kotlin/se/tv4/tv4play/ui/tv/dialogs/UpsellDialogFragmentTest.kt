package se.tv4.tv4play.ui.tv.dialogs

import android.os.Looper
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import se.tv4.tv4play.ui.mobile.PhoneScreens
import se.tv4.tv4play.ui.mobile.PhoneScreens.idleUntil
import se.tv4.tv4play.ui.mobile.StandInServersTest
import se.tv4.tv4play.ui.mobile.cdp.CdpLauncher
import se.tv4.tv4play.ui.tv.cdp.CdpActivity

/**
 * A locked program (one its upsell names a package for) on the TV program page, under the app's own
 * graph and the stand-in servers: its upsell banner opens the upsell dialog naming the package, and
 * the dialog's button closes it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
class UpsellDialogFragmentTest : StandInServersTest() {
    @Test
    fun lockedProgramOpensTheUpsellDialog() {
        val app = RuntimeEnvironment.getApplication()
        PhoneScreens.startup()
        PhoneScreens.television()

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
