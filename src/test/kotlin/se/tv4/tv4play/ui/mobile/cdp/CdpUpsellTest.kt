package se.tv4.tv4play.ui.mobile.cdp

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import fi.welnevik.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import se.tv4.tv4play.ui.mobile.PhoneScreens
import se.tv4.tv4play.ui.mobile.StandInServersTest
import se.tv4.tv4play.ui.mobile.page.StartPage
import se.tv4.tv4play.ui.mobile.upsell.UpsellMessageFragment

/**
 * A movie the gateway stand-in sells only in a tier the viewer lacks offers the upsell on its
 * program page instead of playing, and tapping it opens the upsell message with that tier, which its close button closes.
 */
@RunWith(RobolectricTestRunner::class)
class CdpUpsellTest : StandInServersTest() {
    private fun fragments(manager: FragmentManager): List<Fragment> =
        manager.fragments.flatMap { listOf(it) + fragments(it.childFragmentManager) }

    @Test
    fun lockedMovieOpensTheUpsell() {
        val page = StartPage.open()
        // The third card of the popular row is the movie sold in the Plus tier.
        StartPage.tap(StartPage.item(StartPage.row(page, "Popular now"), 2))

        val cdp = StartPage.next(page.requireActivity(), CdpActivity::class.java)
        val upgrade = cdp.getString(R.string.cdp__upsell_banner)
        PhoneScreens.idleUntil("the upsell button", onTimeout = { PhoneScreens.texts(cdp.window.decorView).toString() }) {
            PhoneScreens.findText(cdp.window.decorView, upgrade) != null
        }
        StartPage.tap(PhoneScreens.findText(cdp.window.decorView, upgrade)!!)

        val upsell = fragments(cdp.supportFragmentManager).filterIsInstance<UpsellMessageFragment>().single()
        // The title, the tier as its message, and the close button under its own word, which closes the sheet.
        val sheet = upsell.requireView()
        assertEquals(listOf(cdp.getString(R.string.cdp__upsell_banner_tier), "Plus", cdp.getString(R.string.close)), PhoneScreens.texts(sheet))
        StartPage.tap(sheet.findViewById(R.id.close_button))
        PhoneScreens.idleUntil("the sheet closed") { !upsell.isAdded }
    }
}
