package se.tv4.tv4play.services.search.impl

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import se.tv4.tv4play.domain.model.content.Asset
import se.tv4.tv4play.gatewayapi.graphql.type.SearchHistoryType
import se.tv4.tv4play.services.account.impl.AuthServiceImplTest
import se.tv4.tv4play.services.search.SearchService
import se.tv4.tv4play.ui.mobile.StandInServersTest

/**
 * The search service's suggestions of the graph MtvApplication starts, against the gateway stand-in: popular
 * programs, the history narrowed to movies and series, and clearing the history. (Hits of a typed query, and a
 * tapped hit kept in the history, are the search screens' paths: SearchFragmentTest on phone and TV.)
 */
@RunWith(RobolectricTestRunner::class)
class SearchServiceImplTest : StandInServersTest() {
    private fun List<Any>?.ids() = orEmpty().map { (it as Asset).id }

    @Test
    fun historyIsNarrowedToMoviesAndSeriesOnRequestAndClearingEmptiesIt() = runBlocking {
        AuthServiceImplTest.signIn("searcher@example.com")
        val service = GlobalContext.get().get<SearchService>()

        // The gateway's popular programs, in its order.
        assertEquals(listOf("movie-harbour", "series-valley", "movie-orbit"), service.fetchPopularSearches(10).ids())
        // The history a clicked result was added to.
        assertEquals(listOf("movie-orbit"), service.addToSearchHistory("movie-orbit", SearchHistoryType.MOVIE, 10).ids())
        service.addToSearchHistory("clip-weather", SearchHistoryType.CLIP, 10)
        assertEquals(listOf("clip-weather", "movie-orbit"), service.fetchSearchHistory(10, false).ids())
        // Narrowed to movies and series, the clip is left out.
        assertEquals(listOf("movie-orbit"), service.fetchSearchHistory(10, true).ids())

        // Clearing answers with the history left, which is none.
        assertEquals(emptyList<String>(), service.clearSearchHistory().ids())
        assertEquals(emptyList<String>(), service.fetchSearchHistory(10, false).ids())
    }
}
