package se.tv4.tv4play.ui.tv.search

import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import androidx.startup.InitializationProvider
import fi.welnevik.R
import java.time.Duration
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import se.tv4.tv4play.ui.tv.lists.multiple.model.TV4MultipleListItem
import stand.gateway.Gateway
import stand.rest.StandIns

/**
 * The TV search screen under the app's own graph against the gateway stand-in: a typed query
 * shows the tab row and the grid of hits (programs and clips in one grid).
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
class SearchFragmentTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        Robolectric.setupContentProvider(InitializationProvider::class.java, "${app.packageName}.androidx-startup")
    }

    @After
    fun tearDown() = stopKoin()

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    private fun awaitTrue(what: String, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out waiting for $what" }
            idle()
            Thread.sleep(10)
        }
    }

    /** The search screen as the hub shows it, resumed; the query is typed into its field. */
    private fun search(query: String): SearchFragment {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = SearchFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        idle()
        activity.findViewById<EditText>(R.id.search_edit).setText(query)
        return fragment
    }

    @Test
    fun typedQueryShowsHits() {
        val fragment = search("harbour")
        val list = fragment.binding.searchResultList
        awaitTrue("the hits") { list.multipleListAdapter.currentList.any { it is TV4MultipleListItem.TV4AssetGridItem && it.items.isNotEmpty() } }

        val tabs = list.multipleListAdapter.currentList.first() as TV4MultipleListItem.TV4MultipleListTabsListItem
        val all = tabs.items.first()
        assertEquals(app.getString(R.string.search__tabs__all_results), all.title)
        assertTrue(all.isSelected)
        val grid = list.multipleListAdapter.currentList.filterIsInstance<TV4MultipleListItem.TV4AssetGridItem>().single()
        assertEquals("section_id_all_grid", grid.id)
        assertTrue(grid.items.toString().contains("The Quiet Harbour"))
        assertEquals(View.GONE, fragment.binding.searchNoContentFound.visibility)
    }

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
}
