package se.tv4.tv4play.ui.tv.search

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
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
 * The TV search screen under the app's own graph against the gateway stand-in: a query nothing
 * matches shows the no-content message. The query is set while the field has no focus, as after
 * the keyboard's search action (which moves focus on to the results): the message stays when the
 * search then hands focus back to the field.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
class SearchFragmentEmptyTest {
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
    fun queryWithoutHitsShowsNoContentFound() {
        val fragment = search("zzqxv")
        awaitTrue("the no-content message") { fragment.binding.searchNoContentFound.visibility == View.VISIBLE }
        assertTrue(fragment.binding.searchNoContentFoundText.text.contains("zzqxv"))
        assertTrue(fragment.binding.searchResultList.multipleListAdapter.currentList.isEmpty())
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
