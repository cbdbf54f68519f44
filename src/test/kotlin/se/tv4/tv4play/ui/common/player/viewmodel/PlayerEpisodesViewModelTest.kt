/*
 * Starts a Gateway on a free local port before each test and stops it after. An Apollo client is
 * pointed at its /graphql path and sends a fixed bearer token. The test first reads the series'
 * seasons straight from CdpApiImpl. It then asks PlayerEpisodesViewModel for the same program and
 * the last season, and waits until the view model has both an episode list and a season. The
 * episode list must hold the season ids in the API's order, and the season must carry that
 * season's two episodes.
 */
package se.tv4.tv4play.ui.common.player.viewmodel

import android.app.Application
import com.apollographql.apollo3.ApolloClient
import com.apollographql.apollo3.network.http.DefaultHttpEngine
import java.net.ServerSocket
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import se.tv4.tv4play.api.clientgateway.impl.CdpApiImpl
import se.tv4.tv4play.domain.model.content.series.SeriesWithCdpContent
import se.tv4.tv4play.ui.mobile.PhoneScreens.idleUntil
import stand.gateway.Gateway

/** The TV player's episode list: the playing episode's series lists its seasons and opens the episode's season. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PlayerEpisodesViewModelTest {
    /**
     * Port 0 lets the system pick a free port; `use` closes the probe socket so the Gateway can
     * bind the same number.
     */
    private val port = ServerSocket(0).use { it.localPort }

    @Before
    fun start() = Gateway.start(port)

    @After
    fun stop() = Gateway.stop()

    @Test
    fun programListsItsSeasonsAndLoadsTheSelectedSeason() {
        val cdpApi = CdpApiImpl(client())
        // The cast throws ClassCastException if the program comes back as anything other than
        // SeriesWithCdpContent.
        val seasons = runBlocking { (cdpApi.fetchCdpProgram("series-valley", false) as SeriesWithCdpContent).allSeasons }
        // The last season is chosen; its expected episodes are the ep-valley-2 ones checked at the
        // end.
        val seasonId = seasons.last().id
        val viewModel = PlayerEpisodesViewModel(cdpApi)

        viewModel.fetchProgramAsset("series-valley", seasonId)
        // Both conditions are needed: the list and the selected season are filled separately, and
        // asserting after only one could read the other as empty or null.
        idleUntil("the season", 10_000) { viewModel.episodes.value.isNotEmpty() && viewModel.season.value != null }

        // The view model's episodes list holds one entry per season, so its ids equal the season
        // ids in the same order.
        assertEquals(seasons.map { it.id }, viewModel.episodes.value.map { it.id })
        assertEquals(seasonId, viewModel.seasonId.value)
        val season = viewModel.season.value!!
        assertEquals(seasonId, season.id)
        assertEquals(listOf("ep-valley-2-1", "ep-valley-2-2"), season.content.items.map { it.id })
    }

    private fun client(): ApolloClient {
        // The interceptor adds the same Authorization header to every request this client sends.
        val okHttpClient = OkHttpClient.Builder()
            .addInterceptor { it.proceed(it.request().newBuilder().header("Authorization", "Bearer user-1").build()) }
            .build()
        return ApolloClient.Builder().serverUrl("http://127.0.0.1:$port/graphql").httpEngine(DefaultHttpEngine(okHttpClient)).build()
    }
}
