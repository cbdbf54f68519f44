package se.tv4.tv4play.ui.tv.navigation

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import fi.welnevik.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import se.tv4.tv4play.ui.mobile.PhoneScreens
import se.tv4.tv4play.ui.mobile.PhoneScreens.idleUntil
import se.tv4.tv4play.ui.mobile.PhoneScreens.texts
import se.tv4.tv4play.ui.mobile.StandInServersTest

/**
 * The TV hub as the start opens it, under the app's own graph and the stand-in servers: the menu lists its
 * sections and the start page fills its rows from the gateway.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
class TvHubActivityTest : StandInServersTest() {
    @Test
    fun hubShowsItsMenuAndTheStartPageRows() {
        PhoneScreens.startup()
        PhoneScreens.television()

        val hub = Robolectric.buildActivity(TvHubActivity::class.java).setup().get()

        val menu = hub.findViewById<View>(R.id.menu_list)
        idleUntil("menu") { texts(menu).containsAll(listOf("Search", "Home", "Categories", "Channels", "Sport", "Clips")) }
        val rows = hub.findViewById<RecyclerView>(R.id.carousel_main_list)
        idleUntil("start page row") { rows.childCount > 0 }
        // The focused row is the first panel with items (a guest has nothing to continue): the five popular titles.
        assertEquals(5, rows.adapter!!.itemCount)
        assertEquals(View.VISIBLE, rows.visibility)
    }
}
