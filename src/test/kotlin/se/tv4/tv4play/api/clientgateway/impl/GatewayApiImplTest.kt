package se.tv4.tv4play.api.clientgateway.impl

import com.apollographql.apollo3.ApolloClient
import com.apollographql.apollo3.network.http.DefaultHttpEngine
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.ServerSocket
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import se.tv4.tv4play.api.util.HttpException
import se.tv4.tv4play.api.util.NetworkException
import se.tv4.tv4play.api.util.RemoteApiException
import se.tv4.tv4play.domain.model.account.TermsType
import stand.gateway.Gateway

/** The gateway API classes over an Apollo client built as the app builds it, against the stand-in gateway. */
class GatewayApiImplTest {
    private val port = ServerSocket(0).use { it.localPort }

    private fun client(url: String = "http://127.0.0.1:$port/graphql"): ApolloClient {
        val okHttpClient = OkHttpClient.Builder()
            .addInterceptor { it.proceed(it.request().newBuilder().header("Authorization", "Bearer user-1").build()) }
            .build()
        return ApolloClient.Builder().serverUrl(url).httpEngine(DefaultHttpEngine(okHttpClient)).build()
    }

    @Before
    fun start() = Gateway.start(port)

    @After
    fun stop() = Gateway.stop()

    @Test
    fun termsComeBackPerType() = runBlocking {
        val terms = TermsApiImpl(client()).fetchTerms()
        assertEquals(setOf(TermsType.USER_TERMS, TermsType.PRIVACY_POLICY), terms.map { it.type }.toSet())
        assertTrue(terms.all { it.url.isNotBlank() })
    }

    @Test
    fun childProfilesConfigurationIsRead() = runBlocking {
        assertTrue(ChildProfilesConfigurationApiImpl(client()).getChildProfilesConfiguration().isEnabled)
    }

    @Test
    fun landingPageTrailerIsTheLoginVideo() = runBlocking {
        assertTrue(LandingPageTrailerApiImpl(client()).getLandingPageTrailer()!!.endsWith(".mp4"))
    }

    @Test
    fun profilesAreAddedUpdatedAndRemovedPerUser() = runBlocking {
        val api = UserApiImpl(client())
        val avatar = api.fetchProfileAvatarUrls().first() as String
        val added = api.addProfile("Kid", null, avatar, kidsProfile = true)
        val kid = added.profiles.single { it.name == "Kid" }
        assertTrue(kid.isChild)
        assertEquals("Junior", api.updateProfile(kid.id, "Junior", null, avatar, kidsProfile = true).profiles.single { it.id == kid.id }.name)
        assertEquals(added.profiles.size - 1, api.removeProfile(kid.id).profiles.size)
        assertEquals(api.fetchProfileSettings().active, added.active)
        assertTrue(api.fetchPackage().name.isNotBlank())
    }

    @Test
    fun unknownProfileIsRemoteApiException() = runBlocking {
        try {
            UserApiImpl(client()).removeProfile("no-such-profile")
            fail()
        } catch (e: RemoteApiException) {
        }
    }

    @Test
    fun graphQlErrorWithoutDataIsRemoteApiException() = runBlocking {
        val server = answer(200, """{"data":null,"errors":[{"message":"boom"}]}""")
        try {
            TermsApiImpl(client("http://127.0.0.1:${server.address.port}/graphql")).fetchTerms()
            fail()
        } catch (e: RemoteApiException) {
            assertTrue(e.message!!.contains("boom"))
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun httpFailureIsHttpException() = runBlocking {
        val server = answer(503, "")
        try {
            TermsApiImpl(client("http://127.0.0.1:${server.address.port}/graphql")).fetchTerms()
            fail()
        } catch (e: HttpException) {
            assertEquals(503, e.statusCode)
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun unreachableGatewayIsNetworkException() = runBlocking {
        Gateway.stop()
        try {
            TermsApiImpl(client()).fetchTerms()
            fail()
        } catch (e: NetworkException) {
        }
    }

    private fun answer(status: Int, body: String): HttpServer =
        HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { exchange ->
                val bytes = body.toByteArray()
                exchange.responseHeaders.add("Content-Type", "application/json")
                exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
                exchange.responseBody.use { it.write(bytes) }
            }
            start()
        }
}
