package se.tv4.tv4play.services.search.impl

import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import se.tv4.tv4play.domain.model.content.Asset
import se.tv4.tv4play.gatewayapi.graphql.type.SearchHistoryType
import se.tv4.tv4play.services.account.impl.AuthServiceImplTest
import se.tv4.tv4play.services.search.SearchService
import se.tv4.tv4play.services.search.model.SearchState
import stand.gateway.Gateway
import stand.rest.StandIns

/**
 * Search of the graph MtvApplication starts, against the gateway stand-in: results for a typed query, the
 * suggestions (history and popular programs) and clearing the history, and a failed search shown as an error.
 */
@RunWith(RobolectricTestRunner::class)
class SearchServiceImplTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun startStandIns() {
            Gateway.start(18081)
            StandIns.startAll()
        }

        @AfterClass
        @JvmStatic
        fun stopStandIns() {
            StandIns.stopAll()
            Gateway.stop()
        }
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    private fun List<Any>?.ids() = orEmpty().map { (it as Asset).id }

    @Test
    fun searchSuggestionsAndHistoryComeFromTheGateway() = runBlocking {
        AuthServiceImplTest.signIn("searcher@example.com")
        val service = GlobalContext.get().get<SearchService>()

        val state = service.updateSearchState(SearchState.EMPTY.copy(query = " harbour "), false)
        assertEquals(false, state.isError)
        assertEquals(listOf("movie-harbour", "clip-harbour-making"), state.allListResults!!.all.items.map { it.id })
        assertEquals(listOf("movie-harbour"), state.typedListResults!!.programs.items.map { it.id })
        assertEquals(listOf("clip-harbour-making"), state.typedListResults!!.clips!!.items.map { it.id })

        // The suggestions: popular programs, and the history a clicked result was added to.
        assertTrue(service.loadSearchHistory(10).ids().isNotEmpty())
        assertEquals(listOf("movie-orbit"), service.search("movie-orbit", SearchHistoryType.MOVIE, 10).ids())
        service.search("clip-weather", SearchHistoryType.CLIP, 10)
        assertEquals(listOf("clip-weather", "movie-orbit"), service.fetchSuggestions(10, false).ids())
        // Narrowed to movies and series, the clip is left out.
        assertEquals(listOf("movie-orbit"), service.fetchSuggestions(10, true).ids())

        // Clearing answers with the history left, which is none.
        assertEquals(emptyList<String>(), service.fetchPopularSearches().ids())
        assertEquals(emptyList<String>(), service.fetchSuggestions(10, false).ids())
    }

    @Test
    fun unreachableGatewayGivesAnErrorStateAndNoSuggestions() = runBlocking {
        val service = GlobalContext.get().get<SearchService>()
        Gateway.stop()
        try {
            val state = service.updateSearchState(SearchState.EMPTY.copy(query = "harbour"), false)
            assertTrue(state.isError)
            assertNull(state.allListResults)
            assertNull(service.loadSearchHistory(10))
            assertNull(service.fetchSuggestions(10, false))
        } finally {
            Gateway.start(18081)
        }
    }
}
