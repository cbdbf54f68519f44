/*
 * Tests the account flow through the Koin graph: tokens come from register, which posts to the
 * account server's "register" endpoint with a plain OkHttpClient, and loginFromToken turns them
 * into a User that the store keeps. tearDown stops Koin after each test, so the getters look the
 * graph up on each access. The companion's register and signIn are shared with other test classes.
 * MemoryUserStore keeps the user in a field.
 */
package se.tv4.tv4play.services.account.impl

import com.google.gson.Gson
import com.google.gson.JsonObject
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import se.tv4.tv4play.api.account.AuthApi
import se.tv4.tv4play.api.storage.UserStore
import se.tv4.tv4play.api.util.HttpException
import se.tv4.tv4play.api.util.NetworkException
import se.tv4.tv4play.di.BusEventModule
import se.tv4.tv4play.domain.model.account.User
import se.tv4.tv4play.domain.model.config.UrlConfig
import se.tv4.tv4play.services.account.AccountServiceEvent
import se.tv4.tv4play.services.account.AuthService
import se.tv4.tv4play.services.util.EventBus
import se.tv4.tv4play.services.util.isRetryable
import stand.rest.StandIns

/**
 * Sign-in, token refresh (also for a profile), logout and a refused refresh token, through the account API and
 * service of the graph MtvApplication starts, against the account stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class AuthServiceImplTest {
    /**
     * Getters rather than stored values, because Koin is stopped after each test and a value
     * captured at construction would refer to a stopped graph.
     */
    private val koin get() = GlobalContext.get()
    private val userStore get() = koin.get<UserStore>()
    private val authApi get() = koin.get<AuthApi>()

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun signInRefreshForProfileAndLogout() = runBlocking {
        val (access, refresh) = register(koin.get<UrlConfig>().accountApiUrl, "ann@example.com")
        val user = authApi.loginFromToken(access, refresh)
        assertEquals("ann@example.com", user.username)
        userStore.saveUser(user)
        val service = koin.get<AuthService>()

        // The freshly issued token is still valid, so getValidAccessToken returns it as it is.
        assertEquals(access, service.getValidAccessToken()?.accessToken)
        // The profile token must differ from the original, carry no entitlements, and leave "kids"
        // as the stored profile id.
        val switched = service.refreshAccessTokenForProfile("kids", true)!!
        assertNotEquals(access, switched.accessToken)
        assertEquals(listOf<String>(), switched.entitlements)
        assertEquals("kids", userStore.session.profileId)
        // The profile's access token, paired with the original refresh token, still identifies the
        // same account.
        assertEquals("ann@example.com", authApi.loginFromToken(switched.accessToken, refresh).username)

        // Logging out with the stored profile token ends the session, after which loginFromToken
        // is answered with 401 as an HttpException.
        authApi.logout(userStore.session.accessToken)
        try {
            authApi.loginFromToken(switched.accessToken, refresh)
            fail("the session should have ended")
        } catch (e: HttpException) {
            assertEquals(401, e.statusCode)
        }
    }

    @Test
    fun refusedRefreshTokenLogsOutLocally() = runBlocking {
        val (access, refresh) = register(koin.get<UrlConfig>().accountApiUrl, "bo@example.com")
        userStore.saveUser(authApi.loginFromToken(access, refresh))
        // logoutAll invalidates the refresh token on the server while the local store still holds
        // the user.
        authApi.logoutAll(refresh)
        val events = mutableListOf<Any>()
        // The subscription is made before the refresh so that the event it sends is recorded.
        koin.get<EventBus>(BusEventModule.accountServiceBusEventQualifier).events.subscribe { events += it }

        // A refused refresh yields null, resets the store to User.EMPTY and sends exactly one
        // ForcedLogoutEvent.
        assertNull(koin.get<AuthService>().refreshAccessToken())
        assertEquals(User.EMPTY, userStore.getUser())
        assertEquals(listOf<Any>(AccountServiceEvent.ForcedLogoutEvent), events)
    }

    @Test
    fun unreachableServerIsARetryableNetworkError() = runBlocking {
        // With the servers stopped, nothing listens on the account URL; the finally block restarts
        // them so later tests and the class teardown find them running.
        StandIns.stopAll()
        try {
            authApi.loginFromToken("a.b.c", "r")
            fail("nothing listens there")
        } catch (e: NetworkException) {
            assertTrue(e.isRetryable())
        } finally {
            StandIns.startAll()
        }
    }

    companion object {
        @BeforeClass
        @JvmStatic
        fun startStandIns() = StandIns.startAll()

        @AfterClass
        @JvmStatic
        fun stopStandIns() = StandIns.stopAll()

        /** Creates an account through the stand-in's own sign-in page API; answers its (access, refresh) tokens. */
        fun register(accountUrl: String, username: String): Pair<String, String> {
            val body = """{"username":"$username","password":"secret"}""".toRequestBody("application/json".toMediaType())
            OkHttpClient().newCall(Request.Builder().url(accountUrl + "register").post(body).build()).execute().use { response ->
                val tokens = Gson().fromJson(response.body!!.string(), JsonObject::class.java)
                return tokens["accessToken"].asString to tokens["refreshToken"].asString
            }
        }

        /** Registers [username] and signs the graph's user store in as that user, as the account web host does. */
        fun signIn(username: String) {
            val koin = GlobalContext.get()
            val (access, refresh) = register(koin.get<UrlConfig>().accountApiUrl, username)
            // signIn is not a suspend function, so runBlocking waits for the suspending
            // loginFromToken.
            koin.get<UserStore>().saveUser(runBlocking { koin.get<AuthApi>().loginFromToken(access, refresh) })
        }
    }
}

/** The user store kept in memory, as the app's keeps it in preferences. */
class MemoryUserStore : UserStore {
    /**
     * The store starts signed out as User.EMPTY, and session is read from the current user on
     * every access.
     */
    private var user = User.EMPTY
    override val session get() = user.session
    override fun getUser() = user
    override fun saveUser(value: User) {
        user = value
    }
    /**
     * Clearing resets to User.EMPTY but leaves automaticSelectProfileId unchanged.
     */
    override fun clearUser() {
        user = User.EMPTY
    }
    override var automaticSelectProfileId: String? = null
}
