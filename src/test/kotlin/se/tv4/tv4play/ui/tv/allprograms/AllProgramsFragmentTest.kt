package se.tv4.tv4play.ui.tv.allprograms

import android.os.Looper
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import se.tv4.tv4play.ui.mobile.PhoneScreens
import se.tv4.tv4play.ui.mobile.StandInServersTest
import se.tv4.tv4play.ui.mobile.cdp.CdpLauncher
import se.tv4.tv4play.ui.tv.lists.basic.TV4BasicListView
import se.tv4.tv4play.ui.tv.lists.multiple.TV4MultipleListView
import se.tv4.tv4play.ui.tv.lists.multiple.model.TV4MultipleListItem
import se.tv4.tv4play.ui.tv.lists.program.model.TV4ProgramListItem
import se.tv4.tv4play.ui.tv.navigation.TvHubViewModel

/**
 * The TV all-programs screen as the hub opens it: the gateway's A-Z panels become one grid row
 * each under its letter, and picking a program opens its page.
 */
@RunWith(RobolectricTestRunner::class)
class AllProgramsFragmentTest : StandInServersTest() {
    @Test
    fun programsShowAsOneGridRowPerLetterAndOpenTheirPage() {
        val koin = GlobalContext.get()
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // The hub's view model as the hub activity holds it, with the graph's services.
        val hub = ViewModelProvider(activity, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = TvHubViewModel(koin.get(), koin.get(), koin.get()) as T
        })[TvHubViewModel::class.java]
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, AllProgramsFragment(), "TAG_CONTENT_PAGE").commitNow()

        val list = activity.findViewById<TV4MultipleListView>(fi.welnevik.R.id.all_programs_list)
        PhoneScreens.idleUntil("programs shown") { (list.adapter?.itemCount ?: 0) > 0 }
        idle()

        val rows = list.multipleListAdapter.currentList.filterIsInstance<TV4MultipleListItem.TV4MultipleListProgramsGridItem>()
        // The gateway's programs under their first letters, in letter order.
        assertEquals(
            listOf("G" to listOf("Garden of Stones"), "K" to listOf("Kitchen Duel"), "L" to listOf("Last Orbit"), "T" to listOf("The Quiet Harbour"), "V" to listOf("Valley Nights")),
            rows.map { row -> row.title to row.items.map { (it as TV4ProgramListItem).program.title } },
        )

        // The first row draws its letter above its cards.
        val firstRow = list.findViewById<TV4BasicListView>(fi.welnevik.R.id.program_section_item_list)
        assertEquals("G", firstRow.header)
        assertTrue("the heading's size", firstRow.headerFontSize > 0)

        val program = rows.first().items.first() as TV4ProgramListItem
        program.onClick!!.invoke()
        idle()
        // A movie has no page of its own in the hub: its program page opens.
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(CdpLauncher.LaunchParams("movie-garden"), started.getParcelableExtra<CdpLauncher.LaunchParams>(CdpLauncher.KEY_LAUNCH_CONFIG))
        assertNull(hub.pageSelection.value)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
}
