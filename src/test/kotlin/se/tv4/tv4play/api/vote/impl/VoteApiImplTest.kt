package se.tv4.tv4play.api.vote.impl

import android.app.Application
import com.google.gson.Gson
import io.reactivex.subjects.PublishSubject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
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
import se.tv4.tv4play.api.remoteconfig.impl.MemoryRemoteConfigCache
import se.tv4.tv4play.api.remoteconfig.impl.RemoteConfigMapperImpl
import se.tv4.tv4play.app.networking.AuthHeaderInterceptor
import se.tv4.tv4play.app.util.ClientIdentityImpl
import se.tv4.tv4play.app.util.TV4BuildConfig
import se.tv4.tv4play.domain.model.account.Session
import se.tv4.tv4play.services.account.ClearUserAction
import se.tv4.tv4play.services.account.impl.AuthServiceImpl
import se.tv4.tv4play.services.account.impl.AuthServiceImplTest
import se.tv4.tv4play.services.account.impl.MemoryUserStore
import se.tv4.tv4play.services.util.EventBus
import stand.rest.StandIns

/**
 * Votes through the authenticated client: the access token goes on as the interceptor adds it, and a refused token
 * (401) is refreshed and the request sent again.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class VoteApiImplTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val urls = MemoryRemoteConfigCache(app, RemoteConfigMapperImpl(Gson()), TV4BuildConfig(app)).currentConfig()
    private val userStore = MemoryUserStore()

    @Before
    fun setUp() = StandIns.startAll()

    @After
    fun tearDown() = StandIns.stopAll()

    private fun voteApi(): VoteApiImpl {
        val account = Retrofit.Builder().baseUrl(urls.accountApiUrl).addConverterFactory(GsonConverterFactory.create()).build()
        val authApi = AuthApiImpl(account.create(AuthRestApi::class.java), account.create(OauthRestApi::class.java), ClientIdentityImpl(false, false))
        val clearUser = object : ClearUserAction {
            override fun clear() = userStore.clearUser()
        }
        val authService = AuthServiceImpl(authApi, userStore, clearUser, EventBus(PublishSubject.create<Any>()), System::currentTimeMillis, CoroutineScope(Dispatchers.IO), Gson())
        runBlocking {
            val (access, refresh) = AuthServiceImplTest.register(urls.accountApiUrl, "voter@example.com")
            userStore.saveUser(authApi.loginFromToken(access, refresh))
        }
        val client = OkHttpClient.Builder().addInterceptor(AuthHeaderInterceptor(authService)).build()
        val restApi = Retrofit.Builder().client(client).baseUrl(urls.voteUrl).addConverterFactory(GsonConverterFactory.create()).build()
            .create(VoteRestApi::class.java)
        return VoteApiImpl(restApi, Dispatchers.IO)
    }

    @Test
    fun votesAndReadsVotesAndResults() = runBlocking {
        val api = voteApi()
        assertEquals(mapOf("opt-anna" to 2), api.castVote("poll-kitchen", "opt-anna", 2).noOfVotesByOptionId)
        assertEquals(mapOf("opt-anna" to 3), api.castVote("poll-kitchen", "opt-anna", 1).noOfVotesByOptionId)
        assertEquals(mapOf("opt-anna" to 3), api.submitVotes(listOf("poll-kitchen"))["poll-kitchen"]!!.noOfVotesByOptionId)

        api.castVote("poll-valley", "opt-baker", 1)
        val result = api.removeVotes(listOf("poll-valley"))["poll-valley"]!!
        assertEquals(mapOf("opt-miller" to 0.0, "opt-baker" to 100.0), result.percentageByOptionId)
    }

    @Test
    fun refusedAccessTokenIsRefreshedAndTheRequestRetried() = runBlocking {
        val api = voteApi()
        val session = userStore.session
        // The same claims with a broken signature: the vote backend refuses it.
        val signature = session.accessToken.substringAfterLast('.')
        val broken = session.accessToken.substringBeforeLast('.') + "." + (if (signature[0] == 'A') 'B' else 'A') + signature.drop(1)
        userStore.saveUser(userStore.getUser().copy(session = Session(broken, session.refreshToken, session.profileId)))

        assertEquals(mapOf("opt-leo" to 1), api.castVote("poll-kitchen", "opt-leo", 1).noOfVotesByOptionId)
        assertNotEquals(broken, userStore.session.accessToken)
    }
}
