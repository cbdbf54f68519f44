package se.tv4.tv4play.ui.tv.allprograms

import android.os.Looper
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import java.time.Duration
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import se.tv4.tv4play.domain.model.content.page.PageType
import se.tv4.tv4play.ui.tv.lists.multiple.TV4MultipleListView
import se.tv4.tv4play.ui.tv.lists.multiple.model.TV4MultipleListItem
import se.tv4.tv4play.ui.tv.lists.program.model.TV4ProgramListItem
import se.tv4.tv4play.ui.tv.navigation.TvHubViewModel
import stand.gateway.Gateway
import stand.rest.StandIns

/**
 * The TV all-programs screen as the hub opens it: the gateway's A-Z panels become one grid row
 * each, and picking a program opens its page.
 */
@RunWith(RobolectricTestRunner::class)
class AllProgramsFragmentTest {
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
        val deadline = System.currentTimeMillis() + 20_000
        while ((list.adapter?.itemCount ?: 0) == 0) {
            check(System.currentTimeMillis() < deadline) { "no programs shown" }
            idle()
            Thread.sleep(10)
        }
        idle()

        val rows = list.multipleListAdapter.currentList.filterIsInstance<TV4MultipleListItem.TV4MultipleListProgramsGridItem>()
        assertTrue(rows.isNotEmpty())
        assertTrue(rows.all { row -> row.items.all { (it as TV4ProgramListItem).program.title.startsWith(row.title!!, ignoreCase = true) } })

        val program = rows.first().items.first() as TV4ProgramListItem
        program.onClick!!.invoke()
        idle()
        val started = shadowOf(activity).nextStartedActivity
        val selected = hub.pageSelection.value as TvHubViewModel.PageEvent.SelectPageEvent?
        assertTrue("the program's page opens", started != null || selected != null)
        if (started == null) assertEquals(PageType.REGULAR_PAGE, selected!!.pageType)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
}
