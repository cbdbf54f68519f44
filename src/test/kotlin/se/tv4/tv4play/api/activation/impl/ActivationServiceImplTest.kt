/*
 * Runs the device activation flow against the StandIns servers, with API base URLs from the
 * in-memory remote config. A TV-side ActivationServiceImpl gets a device code and a user code, and
 * finishActivation returns null while the code is unconfirmed. A registered account then confirms
 * the user code over plain HTTP, after which the next poll returns tokens. AuthApiImpl logs in
 * with those tokens to the same account, and one further poll returns null again.
 */
package se.tv4.tv4play.api.activation.impl

import android.app.Application
import com.google.gson.Gson
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import se.tv4.tv4play.api.account.impl.ActivationRestApi
import se.tv4.tv4play.api.account.impl.AuthApiImpl
import se.tv4.tv4play.api.account.impl.AuthRestApi
import se.tv4.tv4play.api.account.impl.OauthRestApi
import se.tv4.tv4play.api.remoteconfig.impl.MemoryRemoteConfigCache
import se.tv4.tv4play.api.remoteconfig.impl.RemoteConfigMapperImpl
import se.tv4.tv4play.app.util.ClientIdentityImpl
import se.tv4.tv4play.app.util.TV4BuildConfig
import se.tv4.tv4play.services.account.impl.AuthServiceImplTest
import stand.rest.StandIns

/** A TV gets a code, waits while it is unconfirmed, and gets its tokens once a signed-in user confirms it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ActivationServiceImplTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * Remote-config URLs that serve both as Retrofit base URLs and as the prefix for the raw
     * confirm request.
     */
    private val urls = MemoryRemoteConfigCache(app, RemoteConfigMapperImpl(Gson()), TV4BuildConfig(app)).currentConfig()

    @Before
    fun setUp() = StandIns.startAll()

    @After
    fun tearDown() = StandIns.stopAll()

    /**
     * Retrofit rejects a base URL that does not end in '/', so activationApiUrl + "confirm" below
     * gets its separator from that same trailing slash.
     */
    private fun retrofit(baseUrl: String) = Retrofit.Builder().baseUrl(baseUrl).addConverterFactory(GsonConverterFactory.create()).build()

    @Test
    fun activatesTheTvOnceTheCodeIsConfirmed() = runBlocking {
        val service = ActivationServiceImpl(retrofit(urls.activationApiUrl).create(ActivationRestApi::class.java))
        // The same ClientIdentityImpl arguments are used for AuthApiImpl below, so activation and
        // login present one client.
        val clientId = ClientIdentityImpl(true, false).clientName
        val code = service.initActivation("tv-device-1")
        // An unconfirmed code gives null rather than an exception.
        assertNull(service.finishActivation(code.deviceCode, code.userCode, clientId))

        // The user confirms the code on another device, signed in there.
        val (phoneToken, _) = AuthServiceImplTest.register(urls.accountApiUrl, "tv@example.com")
        // Posted as JSON with the phone account's bearer token; the test expects 204 back.
        val confirm = Request.Builder().url(urls.activationApiUrl + "confirm").header("Authorization", "Bearer $phoneToken")
            .post("""{"userCode":"${code.userCode}"}""".toRequestBody("application/json".toMediaType())).build()
        assertEquals(204, OkHttpClient().newCall(confirm).execute().use { it.code })

        // The !! turns a missing confirmation into a NullPointerException that fails the test.
        val tokens = service.finishActivation(code.deviceCode, code.userCode, clientId)!!
        val account = retrofit(urls.accountApiUrl)
        val authApi = AuthApiImpl(account.create(AuthRestApi::class.java), account.create(OauthRestApi::class.java), ClientIdentityImpl(true, false))
        // The tokens are checked by logging in with them and comparing the username with the email
        // that was registered.
        assertEquals("tv@example.com", authApi.loginFromToken(tokens.accessToken, tokens.refreshToken).username)
        // The code is used up.
        assertNull(service.finishActivation(code.deviceCode, code.userCode, clientId))
    }
}
