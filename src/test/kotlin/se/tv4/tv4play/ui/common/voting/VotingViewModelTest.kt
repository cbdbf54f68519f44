package se.tv4.tv4play.ui.common.voting

import android.app.Application
import android.os.Looper
import com.apollographql.apollo3.ApolloClient
import com.apollographql.apollo3.network.http.DefaultHttpEngine
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import io.reactivex.subjects.PublishSubject
import java.net.ServerSocket
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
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
import se.tv4.tv4play.app.logging.CrashLogger
import se.tv4.tv4play.app.networking.AuthHeaderInterceptor
import se.tv4.tv4play.app.util.ClientIdentityImpl
import se.tv4.tv4play.app.util.TV4BuildConfig
import se.tv4.tv4play.services.account.ClearUserAction
import se.tv4.tv4play.services.account.impl.AuthServiceImpl
import se.tv4.tv4play.services.account.impl.AuthServiceImplTest
import se.tv4.tv4play.services.account.impl.MemoryUserStore
import se.tv4.tv4play.services.consent.impl.OneTrustConsentManagerImpl
import se.tv4.tv4play.services.poll.impl.PollServiceImpl
import se.tv4.tv4play.services.tracking.TrackingManager
import se.tv4.tv4play.services.tracking.adobe.AdobeAnalyticsProvider
import se.tv4.tv4play.services.tracking.crash.CrashAnalytics
import se.tv4.tv4play.services.tracking.logging.CoreTrackingLogger
import se.tv4.tv4play.services.tracking.sifo.SifoTrackerClientImpl
import se.tv4.tv4play.services.tracking.snowplow.SnowplowTrackerImpl
import se.tv4.tv4play.services.util.EventBus
import se.tv4.tv4play.ui.common.voting.VotingViewModel.VotingState
import stand.gateway.Gateway
import stand.rest.StandIns

/**
 * The phone player's elimination voting: contestants of the poll from the stand-in gateway, a contestant picked,
 * votes added and sent to the vote backend; a guest picking a contestant is asked to log in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class VotingViewModelTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val urls = MemoryRemoteConfigCache(app, RemoteConfigMapperImpl(Gson()), TV4BuildConfig(app)).currentConfig()
    private val userStore = MemoryUserStore()
    private val gatewayPort = ServerSocket(0).use { it.localPort }

    /** The automatic-open preference stored on the device; none unless a test chooses one. */
    private var storedPreference: EliminationPollPreferenceEntity? = null

    /** Nothing else stored on the device: no trigger consumed. */
    private val pollStore = object : PollStore {
        override suspend fun insertTriggerConsumption(pollEntity: EliminationPollTriggerConsumptionEntity) = Unit
        override suspend fun markTriggerConsumed(userId: String, pollId: String): EliminationPollTriggerConsumptionEntity? = null
        override suspend fun upsertPollPreference(pollPreferenceEntity: EliminationPollPreferenceEntity) = Unit
        override fun observePollPreference(userId: String): Flow<EliminationPollPreferenceEntity?> = flowOf(storedPreference)
        override suspend fun getPollPreference(userId: String): EliminationPollPreferenceEntity? = storedPreference
    }

    @Before
    fun setUp() {
        if (FirebaseApp.getApps(app).isEmpty()) FirebaseApp.initializeApp(app)
        StandIns.startAll()
        Gateway.start(gatewayPort)
    }

    @After
    fun tearDown() {
        Gateway.stop()
        StandIns.stopAll()
    }

    private fun trackingManager(): TrackingManager {
        val crashLogger = object : CrashLogger {
            override fun setUserId(userId: String) {}
            override fun logException(collectionName: String, message: String, t: Throwable) {}
            override fun setAndroidTv(value: Boolean) {}
            override fun setCustomKey(key: String, value: String) {}
            override fun setInForeground(value: Boolean) {}
            override fun logBreadcrumb(level: Int, collectionName: String, message: String) {}
        }
        return TrackingManager(
            FirebaseAnalytics.getInstance(app),
            SifoTrackerClientImpl(),
            SnowplowTrackerImpl("test", userStore),
            CrashAnalytics(crashLogger),
            CoreTrackingLogger(),
            OneTrustConsentManagerImpl(app),
            AdobeAnalyticsProvider(null),
        )
    }

    private fun viewModel(loggedIn: Boolean): VotingViewModel {
        val account = Retrofit.Builder().baseUrl(urls.accountApiUrl).addConverterFactory(GsonConverterFactory.create()).build()
        val authApi = AuthApiImpl(account.create(AuthRestApi::class.java), account.create(OauthRestApi::class.java), ClientIdentityImpl(false, false))
        val clearUser = object : ClearUserAction {
            override fun clear() = userStore.clearUser()
        }
        val authService = AuthServiceImpl(authApi, userStore, clearUser, EventBus(PublishSubject.create<Any>()), System::currentTimeMillis, CoroutineScope(Dispatchers.IO), Gson())
        if (loggedIn) runBlocking {
            val (access, refresh) = AuthServiceImplTest.register(urls.accountApiUrl, "phone-voter@example.com")
            userStore.saveUser(authApi.loginFromToken(access, refresh))
        }
        val client = OkHttpClient.Builder().addInterceptor(AuthHeaderInterceptor(authService)).build()
        val voteApi = VoteApiImpl(
            Retrofit.Builder().client(client).baseUrl(urls.voteUrl).addConverterFactory(GsonConverterFactory.create()).build()
                .create(VoteRestApi::class.java),
            Dispatchers.IO
        )
        val gateway = ApolloClient.Builder().serverUrl("http://127.0.0.1:$gatewayPort/graphql").httpEngine(DefaultHttpEngine(client)).build()
        val pollApi = PollApiImpl(gateway, Dispatchers.IO)
        val pollService = PollServiceImpl(pollApi, voteApi, userStore, pollStore, Dispatchers.IO)
        // The program's polls, as the program page monitors them.
        runBlocking { pollService.observeResults("series-kitchen").first() }
        return VotingViewModel(pollApi, userStore, pollStore, pollService, trackingManager()).apply {
            state.observeForever { }
            pollId = "poll-kitchen"
            VotingViewModel.refreshPoll(this)
        }
    }

    /** Runs the main looper until the voting state is of the wanted kind. */
    private inline fun <reified T : VotingState> VotingViewModel.await(): T {
        val deadline = System.currentTimeMillis() + 20_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            (state.value as? T)?.let { return it }
            check(System.currentTimeMillis() < deadline) { "no ${T::class.simpleName}, last ${state.value}" }
            Thread.sleep(20)
        }
    }

    @Test
    fun votesForAContestant() {
        val viewModel = viewModel(loggedIn = true)
        val anna = viewModel.await<VotingState.ShowContestants>().eliminationPoll.options.first().contestant

        viewModel.onContestantSelected(anna)
        assertEquals(1, viewModel.await<VotingState.VotingConfirm>().addNumberOfVotes)
        viewModel.addVote()
        shadowOf(Looper.getMainLooper()).idle()
        viewModel.sendVotesToPoll()

        val success = viewModel.await<VotingState.VotingSuccess>()
        assertEquals("Anna Berg", success.contestant.name)
        assertEquals(2, success.addNumberOfVotes)
        assertNull(viewModel.errorLiveData.value)
    }

    @Test
    fun aGuestIsAskedToLogIn() {
        val viewModel = viewModel(loggedIn = false)
        val leo = viewModel.await<VotingState.ShowContestants>().eliminationPoll.options.last().contestant

        viewModel.onContestantSelected(leo)

        assertEquals("Leo Sand", viewModel.await<VotingState.VotingConfirmNotLoggedIn>().contestant.name)
    }

    @Test
    fun theNotRunningButtonHidesVotingOnlyOnceAPreferenceIsStored() {
        val noPreference = viewModel(loggedIn = false)
        noPreference.await<VotingState.ShowContestants>()
        noPreference.votingVisible = true
        noPreference.onActionSelected()
        assertTrue(noPreference.votingVisible)

        storedPreference = EliminationPollPreferenceEntity(userId = null, shouldOpenAutomatically = false)
        val withPreference = viewModel(loggedIn = false).apply { preferenceLiveData.observeForever { } }
        withPreference.await<VotingState.ShowContestants>()
        withPreference.votingVisible = true
        withPreference.onActionSelected()
        assertFalse(withPreference.votingVisible)
    }
}
