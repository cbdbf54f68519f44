package se.tv4.tv4play.api.clientgateway.impl

import com.apollographql.apollo3.ApolloClient
import com.apollographql.apollo3.network.http.DefaultHttpEngine
import java.net.ServerSocket
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import se.tv4.tv4play.api.storage.UserStore
import se.tv4.tv4play.api.util.RemoteApiException
import se.tv4.tv4play.domain.model.account.Session
import se.tv4.tv4play.domain.model.account.User
import se.tv4.tv4play.domain.model.account.UserId
import se.tv4.tv4play.domain.model.content.favorite.FavoriteType
import se.tv4.tv4play.domain.model.content.pagination.PaginationInput
import se.tv4.tv4play.domain.model.content.series.SeriesWithCdpContent
import stand.gateway.Gateway

/** Page, panel, program page, search and favorites API classes against the stand-in gateway. */
class GatewayContentApiImplTest {
    private val port = ServerSocket(0).use { it.localPort }

    private fun client(): ApolloClient {
        val okHttpClient = OkHttpClient.Builder()
            .addInterceptor { it.proceed(it.request().newBuilder().header("Authorization", "Bearer user-1").build()) }
            .build()
        return ApolloClient.Builder().serverUrl("http://127.0.0.1:$port/graphql").httpEngine(DefaultHttpEngine(okHttpClient)).build()
    }

    @Before
    fun start() = Gateway.start(port)

    @After
    fun stop() = Gateway.stop()

    @Test
    fun pageListsItsPanels() = runBlocking {
        val page = PageApiImpl(client(), hideStaticPageClips = false).getPageWithPanels("start", 0, 10, 10)
        assertEquals("start", page.id)
        assertTrue(page.content.panels.isNotEmpty())
        val panel = page.content.panels.first { it.id == "panel-popular" }
        assertEquals(panel.id, PanelApiImpl(client()).getPanel(panel.id, 0, 5).id)
    }

    @Test
    fun programPageHasSeasonsAndEpisodes() = runBlocking {
        val api = CdpApiImpl(client())
        val series = api.fetchCdpProgram("series-valley", true) as SeriesWithCdpContent
        assertTrue(series.allSeasons.isNotEmpty())
        val season = api.fetchSeason(series.allSeasons.first().id, 0, 16, null)
        assertTrue(season.content.items.isNotEmpty())
        assertTrue(season.content.items.all { it.seasonId == season.id })
    }

    @Test
    fun searchReturnsHits() = runBlocking {
        val result = SearchApiImpl(client()).searchPrograms("valley", PaginationInput(0, 12))
        assertTrue(result.items.any { it.id == "series-valley" })
        assertTrue(result.totalHits >= result.items.size)
    }

    @Test
    fun favoritesAreAddedAndRemoved() = runBlocking {
        val api = FavoritesApiImpl(client(), signedIn)
        assertEquals("movie-orbit", api.addFavorite("movie-orbit", FavoriteType.MOVIE).id)
        assertTrue(api.updateFavorites(0, 100, null).items.any { it.id == "movie-orbit" })
        api.removeFavorite("movie-orbit", FavoriteType.MOVIE)
        assertFalse(api.updateFavorites(0, 100, null).items.any { it.id == "movie-orbit" })
    }

    @Test
    fun unknownProgramIsRemoteApiException() = runBlocking {
        try {
            CdpApiImpl(client()).fetchCdpProgram("no-such-program", true)
            fail()
        } catch (e: RemoteApiException) {
        }
    }

    private val signedIn = object : UserStore {
        override val session = Session("user-1", "refresh", null)
        override fun getUser() = User("", "", false, UserId("user-1"), "", 0, "", session, false)
        override fun saveUser(value: User) = Unit
        override fun clearUser() = Unit
        override var automaticSelectProfileId: String? = null
    }
}
