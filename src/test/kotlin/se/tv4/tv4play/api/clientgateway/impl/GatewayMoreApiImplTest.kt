@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package se.tv4.tv4play.api.clientgateway.impl

import com.apollographql.apollo3.ApolloClient
import com.apollographql.apollo3.network.http.DefaultHttpEngine
import java.net.ServerSocket
import java.time.Instant
import java.util.Date
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.scheduling.DefaultIoScheduler
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import se.tv4.tv4play.domain.model.content.endscreen.EndScreenEpisodeRecommendation
import se.tv4.tv4play.domain.model.content.poll.EliminationPoll
import stand.gateway.Gateway

/** Channel, continue watching, end screen, personalized media, poll, tableau, recommendation and playable asset APIs. */
class GatewayMoreApiImplTest {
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
    fun channelsAndTheirSchedule() = runBlocking {
        val api = ChannelApiImpl(client())
        assertTrue(api.getChannels().any { it.id == "channel-one" })
        assertTrue(api.getChannelSchedule("channel-one", Date())!!.epgItems.isNotEmpty())
    }

    @Test
    fun seenEpisodeLeadsToNextEntryWhichCanBeRemoved() = runBlocking {
        val api = ContinueWatchingApiImpl(client())
        val next = api.getContinueWatching("ep-valley-1-1")!!
        assertEquals("ep-valley-1-2", next.asset.id)
        assertTrue(api.removeContinueWatching(next.id))
    }

    @Test
    fun endScreenOffersTheNextEpisode() = runBlocking {
        val endScreen = EndScreenApiImpl(client()).getEndScreen("ep-valley-1-1")!!
        assertEquals("ep-valley-1-2", (endScreen.nextContent as EndScreenEpisodeRecommendation).episode.id)
    }

    @Test
    fun personalizedSeries() = runBlocking {
        assertEquals("series-valley", PersonalizedMediaApiImpl(client()).getPersonalizedMedia("series-valley")!!.id)
    }

    @Test
    fun pollById() = runBlocking {
        val poll = PollApiImpl(client(), DefaultIoScheduler).getPoll("poll-kitchen") as EliminationPoll
        assertTrue(poll.options.isNotEmpty())
    }

    @Test
    fun tableauHoldsTheEventsOfThePeriod() = runBlocking {
        val events = TableauApiImpl(client()).getTableau(Date.from(Instant.parse("2024-05-01T00:00:00Z")), Date.from(Instant.parse("2024-06-01T00:00:00Z")))
        assertTrue(events.any { it.id == "sport-cup-final" })
    }

    @Test
    fun recommendationsAndPlayableAsset() = runBlocking {
        assertTrue(RecommendationApiImpl(client()).fetchProgramRecommendations().isNotEmpty())
        assertEquals("movie-harbour", PlayableAssetApiImpl(client()).getPlayableAsset("movie-harbour").playableAsset.id)
    }
}
