package se.tv4.tv4play.ui.mobile.search

import android.os.Looper
import java.time.Duration
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import se.tv4.tv4play.ui.mobile.PhoneScreens

/**
 * The phone search screen's view model as the app's Koin graph gives it: a typed term is searched against the
 * gateway stand-in after the debounce, and its hits fill the all-results and per-type lists the tabs show.
 */
@RunWith(RobolectricTestRunner::class)
class SearchViewModelTest {
    companion object {
        @BeforeClass @JvmStatic fun servers() = PhoneScreens.startServers()
        @AfterClass @JvmStatic fun stopServers() = PhoneScreens.stopServers()
    }

    @After
    fun tearDown() = PhoneScreens.tearDown()

    /** Runs the main looper until the state passes the check. */
    private fun SearchViewModel.await(check: (SearchUiState) -> Boolean): SearchUiState {
        val deadline = System.currentTimeMillis() + 20_000
        while (true) {
            val value = uiState.value
            if (check(value)) return value
            check(System.currentTimeMillis() < deadline) { "no such search state, last $value" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
        }
    }

    @Test
    fun typedTermIsSearchedAfterTheDebounceAndFillsTheTabs() {
        PhoneScreens.startup()
        val viewModel = GlobalContext.get().get<SearchViewModel>()

        viewModel.onSearchQueryChanged(300L, "harbour")
        val search = viewModel.await { it.search.allListResults != null || it.search.isError }.search
        assertFalse(search.isError)
        assertEquals(listOf("movie-harbour", "clip-harbour-making"), search.allListResults!!.all.items.map { it.id })
        val clip = search.typedListResults!!.clips!!.items.single()
        assertEquals("clip-harbour-making", clip.id)
    }
}
