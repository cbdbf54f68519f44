package se.tv4.tv4play.api.clientgateway.impl

import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import se.tv4.tv4play.api.clientgateway.CdpApi
import se.tv4.tv4play.api.clientgateway.FavoritesApi
import se.tv4.tv4play.api.clientgateway.PageApi
import se.tv4.tv4play.api.clientgateway.PanelApi
import se.tv4.tv4play.api.clientgateway.SearchApi
import se.tv4.tv4play.api.util.RemoteApiException
import se.tv4.tv4play.domain.model.content.favorite.FavoriteType
import se.tv4.tv4play.domain.model.content.pagination.PaginationInput
import se.tv4.tv4play.domain.model.content.series.SeriesWithCdpContent
import se.tv4.tv4play.services.account.impl.AuthServiceImplTest
import stand.gateway.Gateway
import stand.rest.StandIns

/** Page, panel, program page, search and favorites APIs of the graph MtvApplication starts, against the stand-in gateway. */
@RunWith(RobolectricTestRunner::class)
class GatewayContentApiImplTest {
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

    private inline fun <reified T : Any> api(): T = GlobalContext.get().get()

    @Test
    fun pageListsItsPanels() = runBlocking {
        val page = api<PageApi>().getPageWithPanels("start", 0, 10, 10)
        assertEquals("start", page.id)
        assertTrue(page.content.panels.isNotEmpty())
        val panel = page.content.panels.first { it.id == "panel-popular" }
        assertEquals(panel.id, api<PanelApi>().getPanel(panel.id, 0, 5).id)
    }

    @Test
    fun programPageHasSeasonsAndEpisodes() = runBlocking {
        val api = api<CdpApi>()
        val series = api.fetchCdpProgram("series-valley", true) as SeriesWithCdpContent
        assertTrue(series.allSeasons.isNotEmpty())
        val season = api.fetchSeason(series.allSeasons.first().id, 0, 16, null)
        assertTrue(season.content.items.isNotEmpty())
        assertTrue(season.content.items.all { it.seasonId == season.id })
    }

    @Test
    fun searchReturnsHits() = runBlocking {
        val result = api<SearchApi>().searchPrograms("valley", PaginationInput(0, 12))
        assertTrue(result.items.any { it.id == "series-valley" })
        assertTrue(result.totalHits >= result.items.size)
    }

    @Test
    fun favoritesAreAddedAndRemoved() = runBlocking {
        AuthServiceImplTest.signIn("favorites@example.com")
        val api = api<FavoritesApi>()
        assertEquals("movie-orbit", api.addFavorite("movie-orbit", FavoriteType.MOVIE).id)
        assertTrue(api.updateFavorites(0, 100, null).items.any { it.id == "movie-orbit" })
        api.removeFavorite("movie-orbit", FavoriteType.MOVIE)
        assertFalse(api.updateFavorites(0, 100, null).items.any { it.id == "movie-orbit" })
    }

    @Test
    fun unknownProgramIsRemoteApiException() = runBlocking {
        try {
            api<CdpApi>().fetchCdpProgram("no-such-program", true)
            fail()
        } catch (e: RemoteApiException) {
        }
    }
}
