package se.tv4.tv4play.ui.mobile.showall

import fi.welnevik.R
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import se.tv4.tv4play.ui.mobile.PhoneScreens
import se.tv4.tv4play.ui.mobile.StandInServersTest
import se.tv4.tv4play.ui.mobile.page.StartPage
import stand.gateway.Gateway

/** A start page panel's show-all opens the panel's own screen, which lists all of its items. */
@RunWith(RobolectricTestRunner::class)
class ShowAllActivityTest : StandInServersTest() {
    @Test
    fun showAllListsThePanelsItems() {
        val page = StartPage.open()
        val panel = StartPage.row(page, "Popular now").parent as android.view.View
        StartPage.tap(panel.findViewById(R.id.show_all))

        val showAll = StartPage.next(page.requireActivity(), ShowAllActivity::class.java)
        val list = showAll.findViewById<RecyclerView>(R.id.content_list)
        PhoneScreens.idleUntil("the panel's items") { (list.adapter?.itemCount ?: 0) > 0 && list.childCount > 0 }
        // All five of the panel's titles, laid out as cards.
        assertEquals(5, list.adapter!!.itemCount)
        assertTrue((0 until list.childCount).all { list.getChildAt(it).height > 0 })
        // Each card fits its cell, inside the screen's width.
        val right = { view: android.view.View -> IntArray(2).also { view.getLocationOnScreen(it) }[0] + view.width }
        assertTrue((0 until list.childCount).all { right(list.getChildAt(it).findViewById(R.id.basic_card_image)) <= right(list) })
        // The toolbar's page switch belongs to the sport and channel tabs: here it stays hidden.
        assertFalse(showAll.findViewById<android.view.View>(R.id.toolbar_radio_group).isShown)
    }

    @Test
    fun aFailedFirstPageOffersARetry() {
        val page = StartPage.open()
        val panel = StartPage.row(page, "Popular now").parent as android.view.View
        Gateway.stop()
        try {
            StartPage.tap(panel.findViewById(R.id.show_all))
            StartPage.next(page.requireActivity(), ShowAllActivity::class.java)
            PhoneScreens.idleUntil("the error dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        } finally {
            Gateway.start(Gateway.DEFAULT_PORT)
        }
        val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        assertEquals("Retry", dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).text.toString())
    }
}
