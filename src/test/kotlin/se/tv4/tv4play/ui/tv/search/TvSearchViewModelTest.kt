package se.tv4.tv4play.ui.tv.search

import android.os.Looper
import androidx.startup.InitializationProvider
import java.time.Duration
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import se.tv4.tv4play.services.search.model.SearchState
import stand.gateway.Gateway
import stand.rest.StandIns

/**
 * The TV search screen's view model, taken from the app's own graph, searching a typed term
 * against the gateway stand-in: the hits land in the all-results list and in the per-type lists
 * the tabs show.
 */
@RunWith(RobolectricTestRunner::class)
class TvSearchViewModelTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        Robolectric.setupContentProvider(InitializationProvider::class.java, "${app.packageName}.androidx-startup")
    }

    @After
    fun tearDown() = stopKoin()

    /** Runs the main looper until the state passes the check. */
    private fun TvSearchViewModel.await(check: (SearchUiState) -> Boolean): SearchUiState {
        val deadline = System.currentTimeMillis() + 20_000
        while (true) {
            val value = getUiState()
            if (check(value)) return value
            check(System.currentTimeMillis() < deadline) { "no such search state, last $value" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
        }
    }

    @Test
    fun typedTermIsSearchedAndItsHitsFillTheTabs() {
        val viewModel = GlobalContext.get().get<TvSearchViewModel>()

        // As the search screen does when the text changes: the new query, then a debounced search.
        viewModel.uiState.value = viewModel.getUiState().copy(search = SearchState.EMPTY.copy(query = "harbour"))
        viewModel.newSearch(200L)
        val state = viewModel.await { it.search.allListResults != null || it.search.isError }.search

        assertFalse(state.isError)
        assertEquals(listOf("movie-harbour", "clip-harbour-making"), state.allListResults!!.all.items.map { it.id })
        val typed = state.typedListResults!!
        assertEquals(listOf("movie-harbour"), typed.programs.items.map { it.id })
        assertEquals(listOf("clip-harbour-making"), typed.clips!!.items.map { it.id })
        assertEquals(emptyList<String>(), typed.sportEvents!!.items.map { it.id })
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
