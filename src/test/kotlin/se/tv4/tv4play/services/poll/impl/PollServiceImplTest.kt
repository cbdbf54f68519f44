package se.tv4.tv4play.services.poll.impl

import android.app.Application
import com.apollographql.apollo3.ApolloClient
import com.apollographql.apollo3.network.http.DefaultHttpEngine
import com.google.gson.Gson
import io.reactivex.subjects.PublishSubject
import java.net.ServerSocket
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import se.tv4.tv4play.api.account.impl.AuthApiImpl
import se.tv4.tv4play.api.account.impl.AuthRestApi
import se.tv4.tv4play.api.account.impl.OauthRestApi
import se.tv4.tv4play.api.clientgateway.impl.PollApiImpl
import se.tv4.tv4play.api.remoteconfig.impl.MemoryRemoteConfigCache
import se.tv4.tv4play.api.remoteconfig.impl.RemoteConfigMapperImpl
import se.tv4.tv4play.api.storage.PollStore
import se.tv4.tv4play.api.storage.impl.polls.model.EliminationPollPreferenceEntity
import se.tv4.tv4play.api.storage.impl.polls.model.EliminationPollTriggerConsumptionEntity
import se.tv4.tv4play.api.vote.impl.VoteApiImpl
import se.tv4.tv4play.api.vote.impl.VoteRestApi
import se.tv4.tv4play.app.networking.AuthHeaderInterceptor
import se.tv4.tv4play.app.util.ClientIdentityImpl
import se.tv4.tv4play.app.util.TV4BuildConfig
import se.tv4.tv4play.services.account.ClearUserAction
import se.tv4.tv4play.services.account.impl.AuthServiceImpl
import se.tv4.tv4play.services.account.impl.AuthServiceImplTest
import se.tv4.tv4play.services.account.impl.MemoryUserStore
import se.tv4.tv4play.services.poll.PollUiEvent
import se.tv4.tv4play.services.util.EventBus
import se.tv4.tv4play.services.util.RequestState
import se.tv4.tv4play.domain.model.content.poll.SurveyPollOptionWithResults
import se.tv4.tv4play.ui.tv.player.voting.EliminationVotingViewModel
import se.tv4.tv4play.ui.tv.player.voting.SurveyOptionListViewModel
import stand.gateway.Gateway
import stand.rest.StandIns

/**
 * Elimination voting as the TV player's voting sidebar runs it: polls of a program from the stand-in gateway, votes
 * cast through the vote backend, and the prompts a guest or a voter with a spent budget gets instead.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PollServiceImplTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val urls = MemoryRemoteConfigCache(app, RemoteConfigMapperImpl(Gson()), TV4BuildConfig(app)).currentConfig()
    private val userStore = MemoryUserStore()
    private val gatewayPort = ServerSocket(0).use { it.localPort }

    /** Nothing stored on the device: no trigger consumed, no preference chosen. */
    private val pollStore = object : PollStore {
        override suspend fun insertTriggerConsumption(pollEntity: EliminationPollTriggerConsumptionEntity) = Unit
        override suspend fun markTriggerConsumed(userId: String, pollId: String): EliminationPollTriggerConsumptionEntity? = null
        override suspend fun upsertPollPreference(pollPreferenceEntity: EliminationPollPreferenceEntity) = Unit
        override fun observePollPreference(userId: String): Flow<EliminationPollPreferenceEntity?> = kotlinx.coroutines.flow.flowOf(null)
        override suspend fun getPollPreference(userId: String): EliminationPollPreferenceEntity? = null
    }

    @Before
    fun setUp() {
        StandIns.startAll()
        Gateway.start(gatewayPort)
    }

    @After
    fun tearDown() {
        Gateway.stop()
        StandIns.stopAll()
    }

    private fun service(loggedIn: Boolean): PollServiceImpl {
        val account = Retrofit.Builder().baseUrl(urls.accountApiUrl).addConverterFactory(GsonConverterFactory.create()).build()
        val authApi = AuthApiImpl(account.create(AuthRestApi::class.java), account.create(OauthRestApi::class.java), ClientIdentityImpl(false, false))
        val clearUser = object : ClearUserAction {
            override fun clear() = userStore.clearUser()
        }
        val authService = AuthServiceImpl(authApi, userStore, clearUser, EventBus(PublishSubject.create<Any>()), System::currentTimeMillis, CoroutineScope(Dispatchers.IO), Gson())
        if (loggedIn) runBlocking {
            val (access, refresh) = AuthServiceImplTest.register(urls.accountApiUrl, "sidebar-voter@example.com")
            userStore.saveUser(authApi.loginFromToken(access, refresh))
        }
        val client = OkHttpClient.Builder().addInterceptor(AuthHeaderInterceptor(authService)).build()
        val voteApi = VoteApiImpl(
            Retrofit.Builder().client(client).baseUrl(urls.voteUrl).addConverterFactory(GsonConverterFactory.create()).build()
                .create(VoteRestApi::class.java),
            Dispatchers.IO
        )
        val gateway = ApolloClient.Builder().serverUrl("http://127.0.0.1:$gatewayPort/graphql").httpEngine(DefaultHttpEngine(client)).build()
        return PollServiceImpl(PollApiImpl(gateway, Dispatchers.IO), voteApi, userStore, pollStore, Dispatchers.IO)
    }

    private fun PollServiceImpl.loadKitchenPolls() = runBlocking {
        val first = observeResults("series-kitchen").first()
        assertTrue("$first", first is RequestState.Success)
        selectPoll("poll-kitchen")
    }

    @Test
    fun votesOnAContestantFromTheSidebar() = runBlocking {
        val service = service(loggedIn = true)
        service.loadKitchenPolls()
        assertTrue(service.observeState().value is PollUiEvent.SelectEliminationContestantOption)

        service.selectOption("poll-kitchen", "opt-anna")
        val viewModel = EliminationVotingViewModel(service)
        val voting = service.observeState().value as PollUiEvent.VoteOnEliminationPoll
        assertEquals("Anna Berg", voting.contestant.name)

        // Two new votes on top of none, as the sidebar's add button counts them.
        viewModel.hasVotedState.value = 2
        service.confirmVoteForSelectedEliminationPoll(viewModel.hasVotedState.value, voting.contestant.numberOfVotes)

        val success = service.observeState().value as PollUiEvent.EliminationVoteSuccess
        assertEquals(2, success.addNumberOfVotes)
        assertEquals(0, success.previousNumberOfVotes)
        // The cast votes are on the contestant when the poll is chosen again.
        service.selectPoll("poll-kitchen")
        service.selectOption("poll-kitchen", "opt-anna")
        assertEquals(2, (service.observeState().value as PollUiEvent.VoteOnEliminationPoll).contestant.numberOfVotes)
    }

    @Test
    fun aGuestIsAskedToLogInInsteadOfVoting() {
        val service = service(loggedIn = false)
        service.loadKitchenPolls()

        service.selectOption("poll-kitchen", "opt-leo")

        val prompt = service.observeState().value as PollUiEvent.LoginToVoteOnEliminationPoll
        assertEquals("Leo Sand", prompt.contestant.name)
    }

    @Test
    fun aSpentBudgetStopsFurtherVotes() = runBlocking {
        val service = service(loggedIn = true)
        service.loadKitchenPolls()
        service.selectOption("poll-kitchen", "opt-leo")
        // The poll allows five votes per contestant.
        service.confirmVoteForSelectedEliminationPoll(5, 0)

        service.selectPoll("poll-kitchen")
        service.selectOption("poll-kitchen", "opt-leo")

        val spent = service.observeState().value as PollUiEvent.VoteBudgetSpentOnPoll
        assertEquals(5, spent.previousNumberOfVotes)
    }

    @Test
    fun answersASurveyFromTheSidebarAndGetsItsResults() = runBlocking {
        val service = service(loggedIn = true)
        // The episode's polls, as the player monitors them.
        assertTrue(service.observePoll("ep-valley-1-1").first() is RequestState.Success)
        service.selectPoll("poll-valley")
        service.selectOption("poll-valley", "opt-baker")

        SurveyOptionListViewModel(service).confirmVoteToSurveyOption("poll-valley", "opt-baker")
        val deadline = System.currentTimeMillis() + 10_000
        while (service.observeState().value !is PollUiEvent.SurveyVoteSuccess) {
            check(System.currentTimeMillis() < deadline) { "no vote success, last ${service.observeState().value}" }
            Thread.sleep(20)
        }

        // The poll shows its results, so the answer comes back with each option's share.
        val success = service.observeState().value as PollUiEvent.SurveyVoteSuccess
        val baker = success.poll.options.first { it.id == "opt-baker" } as SurveyPollOptionWithResults
        assertEquals(100, baker.percentage)
    }
}
