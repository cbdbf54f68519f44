package se.tv4.tv4play.services.account.impl

import android.app.Application
import com.google.gson.Gson
import com.google.gson.JsonObject
import io.reactivex.subjects.PublishSubject
import java.net.ServerSocket
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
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
import se.tv4.tv4play.api.storage.UserStore
import se.tv4.tv4play.api.util.HttpException
import se.tv4.tv4play.api.util.NetworkException
import se.tv4.tv4play.app.util.ClientIdentityImpl
import se.tv4.tv4play.app.util.TV4BuildConfig
import se.tv4.tv4play.domain.model.account.User
import se.tv4.tv4play.services.account.AccountServiceEvent
import se.tv4.tv4play.services.account.ClearUserAction
import se.tv4.tv4play.services.util.EventBus
import se.tv4.tv4play.services.util.isRetryable
import stand.rest.StandIns

/** Sign-in, token refresh (also for a profile), logout and a refused refresh token, against the account stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AuthServiceImplTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val accountUrl = MemoryRemoteConfigCache(app, RemoteConfigMapperImpl(Gson()), TV4BuildConfig(app)).currentConfig().accountApiUrl
    private val userStore = MemoryUserStore()
    private val events = mutableListOf<Any>()
    private var cleared = 0

    @Before
    fun setUp() = StandIns.startAll()

    @After
    fun tearDown() = StandIns.stopAll()

    private fun authApi(baseUrl: String = accountUrl): AuthApiImpl {
        val retrofit = Retrofit.Builder().baseUrl(baseUrl).addConverterFactory(GsonConverterFactory.create()).build()
        return AuthApiImpl(retrofit.create(AuthRestApi::class.java), retrofit.create(OauthRestApi::class.java), ClientIdentityImpl(false, false))
    }

    private fun authService(): AuthServiceImpl {
        val subject = PublishSubject.create<Any>()
        subject.subscribe { events += it }
        val clearUser = object : ClearUserAction {
            override fun clear() {
                cleared++
                userStore.clearUser()
            }
        }
        return AuthServiceImpl(authApi(), userStore, clearUser, EventBus(subject), System::currentTimeMillis, CoroutineScope(Dispatchers.IO), Gson())
    }

    @Test
    fun signInRefreshForProfileAndLogout() = runBlocking {
        val (access, refresh) = register(accountUrl, "ann@example.com")
        val user = authApi().loginFromToken(access, refresh)
        assertEquals("ann@example.com", user.username)
        userStore.saveUser(user)
        val service = authService()

        assertEquals(access, service.refreshSession()?.accessToken)
        val switched = service.loginWithCredentials("kids", true)!!
        assertNotEquals(access, switched.accessToken)
        assertEquals(listOf<String>(), switched.entitlements)
        assertEquals("kids", userStore.session.profileId)
        assertEquals("ann@example.com", authApi().loginFromToken(switched.accessToken, refresh).username)

        authApi().logout(userStore.session.accessToken)
        try {
            authApi().loginFromToken(switched.accessToken, refresh)
            fail("the session should have ended")
        } catch (e: HttpException) {
            assertEquals(401, e.statusCode)
        }
    }

    @Test
    fun refusedRefreshTokenLogsOutLocally() = runBlocking {
        val (access, refresh) = register(accountUrl, "bo@example.com")
        userStore.saveUser(authApi().loginFromToken(access, refresh))
        authApi().logoutAll(refresh)

        assertNull(authService().logoutSession())
        assertEquals(1, cleared)
        assertEquals(User.EMPTY, userStore.getUser())
        assertEquals(listOf<Any>(AccountServiceEvent.ForcedLogoutEvent), events)
    }

    @Test
    fun unreachableServerIsARetryableNetworkError() = runBlocking {
        val port = ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress()).use { it.localPort }
        try {
            authApi("http://127.0.0.1:$port/").loginFromToken("a.b.c", "r")
            fail("nothing listens there")
        } catch (e: NetworkException) {
            assertTrue(e.isRetryable())
        }
    }

    companion object {
        /** Creates an account through the stand-in's own sign-in page API; answers its (access, refresh) tokens. */
        fun register(accountUrl: String, username: String): Pair<String, String> {
            val body = """{"username":"$username","password":"secret"}""".toRequestBody("application/json".toMediaType())
            OkHttpClient().newCall(Request.Builder().url(accountUrl + "register").post(body).build()).execute().use { response ->
                val tokens = Gson().fromJson(response.body!!.string(), JsonObject::class.java)
                return tokens["accessToken"].asString to tokens["refreshToken"].asString
            }
        }
    }
}

/** The user store kept in memory, as the app's keeps it in preferences. */
class MemoryUserStore : UserStore {
    private var user = User.EMPTY
    override val session get() = user.session
    override fun getUser() = user
    override fun saveUser(value: User) {
        user = value
    }
    override fun clearUser() {
        user = User.EMPTY
    }
    override var automaticSelectProfileId: String? = null
}
