package se.tv4.tv4play.api.clientgateway.impl

import java.time.Instant
import java.time.temporal.ChronoUnit
import java.util.Date
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import se.tv4.tv4play.api.clientgateway.ChannelApi
import se.tv4.tv4play.api.clientgateway.ContinueWatchingApi
import se.tv4.tv4play.api.clientgateway.EndScreenApi
import se.tv4.tv4play.api.clientgateway.PersonalizedMediaApi
import se.tv4.tv4play.api.clientgateway.PlayableAssetApi
import se.tv4.tv4play.api.clientgateway.PollApi
import se.tv4.tv4play.api.clientgateway.RecommendationApi
import se.tv4.tv4play.api.clientgateway.TableauApi
import se.tv4.tv4play.domain.model.content.endscreen.EndScreenEpisodeRecommendation
import se.tv4.tv4play.domain.model.content.poll.EliminationPoll
import se.tv4.tv4play.services.account.impl.AuthServiceImplTest
import se.tv4.tv4play.ui.mobile.PhoneScreens

/**
 * Channel, continue watching, end screen, personalized media, poll, tableau, recommendation and playable asset APIs
 * of the graph MtvApplication starts, against the stand-in gateway.
 */
@RunWith(RobolectricTestRunner::class)
class GatewayMoreApiImplTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun startStandIns() = PhoneScreens.startServers()

        @AfterClass
        @JvmStatic
        fun stopStandIns() = PhoneScreens.stopServers()
    }

    @After
    fun tearDown() = PhoneScreens.tearDown()

    private inline fun <reified T : Any> api(): T = GlobalContext.get().get()

    @Test
    fun channelsAndTheirSchedule() = runBlocking {
        val api = api<ChannelApi>()
        assertTrue(api.getChannels().any { it.id == "channel-one" })
        // The stand-in's schedule of the channel, in its order.
        assertEquals(
            listOf("Morning News", "Valley Nights", "The Quiet Harbour"),
            api.getChannelSchedule("channel-one", Date())!!.epgItems.map { it.title },
        )
    }

    @Test
    fun seenEpisodeLeadsToNextEntryWhichCanBeRemoved() = runBlocking {
        AuthServiceImplTest.signIn("watcher@example.com")
        val api = api<ContinueWatchingApi>()
        val next = api.getContinueWatching("ep-valley-1-1")!!
        assertEquals("ep-valley-1-2", next.asset.id)
        assertTrue(api.removeContinueWatching(next.id))
    }

    @Test
    fun endScreenOffersTheNextEpisode() = runBlocking {
        val endScreen = api<EndScreenApi>().getEndScreen("ep-valley-1-1")!!
        assertEquals("ep-valley-1-2", (endScreen.nextContent as EndScreenEpisodeRecommendation).episode.id)
    }

    @Test
    fun personalizedSeries() = runBlocking {
        assertEquals("series-valley", api<PersonalizedMediaApi>().getPersonalizedMedia("series-valley")!!.id)
    }

    @Test
    fun pollById() = runBlocking {
        val poll = api<PollApi>().getPoll("poll-kitchen") as EliminationPoll
        assertEquals(listOf("opt-anna" to "Anna Berg", "opt-leo" to "Leo Sand"), poll.options.map { it.id to it.contestant.name })
        assertEquals(5, poll.rules.maxVotesPerOption)
    }

    @Test
    fun tableauHoldsTheEventsOfThePeriod() = runBlocking {
        // The stand-in's sport events begin today with the cup final.
        val now = Instant.now()
        val events = api<TableauApi>().getTableau(Date.from(now.minus(1, ChronoUnit.DAYS)), Date.from(now.plus(1, ChronoUnit.DAYS)))
        assertTrue(events.any { it.id == "sport-cup-final" })
    }

    @Test
    fun recommendationsAndPlayableAsset() = runBlocking {
        // The gateway's popular programs, movies and series alike, in its order.
        assertEquals(listOf("movie-harbour", "series-valley", "movie-orbit"), api<RecommendationApi>().fetchProgramRecommendations().map { it.id })
        assertEquals("movie-harbour", api<PlayableAssetApi>().getPlayableAsset("movie-harbour").playableAsset.id)
    }
}
