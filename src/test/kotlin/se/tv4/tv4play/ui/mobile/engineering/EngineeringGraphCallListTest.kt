package se.tv4.tv4play.ui.mobile.engineering

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import fi.welnevik.R
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import se.tv4.tv4play.ui.mobile.PhoneScreens
import se.tv4.tv4play.ui.mobile.PhoneScreens.idleUntil
import se.tv4.tv4play.ui.mobile.StandInServersTest
import se.tv4.tv4play.ui.mobile.engineering.graphcall.EngineeringGraphCallListActivity
import se.tv4.tv4play.ui.mobile.page.StartPage

/** The engineering settings' GraphQL call list shows the calls the start page made to the gateway stand-in. */
@RunWith(RobolectricTestRunner::class)
class EngineeringGraphCallListTest : StandInServersTest() {
    @Test
    fun listsTheGatewayCallsTheStartPageMade() {
        // The start page must load first; its gateway calls are what the list shows.
        StartPage.open()
        val engineering = Robolectric.buildActivity(EngineeringSettingsActivity::class.java).setup().get()
        // Its entries are labelled: the three add-to-My-list ones and the way into the call list.
        val texts = PhoneScreens.texts(engineering.window.decorView)
        assertTrue(texts.toString(), texts.containsAll(listOf("Add clip to My list", "Add series to My list", "Add movie to My list")))
        StartPage.tap(PhoneScreens.findText(engineering.window.decorView, "GraphQL calls")!!)
        val list = StartPage.next(engineering, EngineeringGraphCallListActivity::class.java).findViewById<RecyclerView>(R.id.graph_call_list)
        // Waits until the recycler has laid out at least one cell.
        idleUntil("the call list") { list.childCount > 0 }
        val cell = list.getChildAt(0)
        // Only the name's first line must be non-blank; the query must contain a brace and the
        // response a "data" key.
        assertTrue(cell.findViewById<TextView>(R.id.operation_name).text.lines().first().isNotBlank())
        assertTrue(cell.findViewById<TextView>(R.id.operation_query).text.contains("{"))
        assertTrue(cell.findViewById<TextView>(R.id.operation_response).text.contains("\"data\""))
    }
}
