/*
 * Checks ServiceMessageServiceImpl against two servers: the StandIns messages server, where a
 * message is first posted and then fetched back, and a throwaway HttpServer on loopback that
 * answers JSON of the wrong shape. The service is rebuilt for each test from a base URL, so the
 * same Retrofit mapping runs against both servers. The StandIns servers are started before each
 * test and stopped after it.
 */
package se.tv4.tv4play.api.messages

import android.app.Application
import com.google.gson.Gson
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import se.tv4.tv4play.api.remoteconfig.impl.MemoryRemoteConfigCache
import se.tv4.tv4play.api.remoteconfig.impl.RemoteConfigMapperImpl
import se.tv4.tv4play.api.util.HttpException
import se.tv4.tv4play.api.util.NetworkException
import se.tv4.tv4play.api.util.RemoteApiException
import se.tv4.tv4play.app.util.TV4BuildConfig
import se.tv4.tv4play.domain.model.message.ServiceMessageLevel
import stand.rest.StandIns

/** Published service messages reach the app; a response that is not the expected JSON is a plain remote error. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ServiceMessageServiceImplTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * Read once per test instance from the config the cache holds at construction; it serves as
     * the Retrofit base URL, which Retrofit requires to end in a slash, and with "messages"
     * appended as the publish endpoint.
     */
    private val messagesUrl = MemoryRemoteConfigCache(app, RemoteConfigMapperImpl(Gson()), TV4BuildConfig(app)).currentConfig().serviceMessagesUrl

    @Before
    fun setUp() = StandIns.startAll()

    @After
    fun tearDown() = StandIns.stopAll()

    /**
     * No OkHttpClient is given, so Retrofit uses its own default client, and Gson maps the reply
     * onto ServiceMessagesRestApi's types.
     */
    private fun service(baseUrl: String) = ServiceMessageServiceImpl(
        Retrofit.Builder().baseUrl(baseUrl).addConverterFactory(GsonConverterFactory.create()).build().create(ServiceMessagesRestApi::class.java)
    )

    @Test
    fun fetchesPublishedMessages() = runBlocking {
        val message = """{"content":"Maintenance tonight","level":"SEVERE","mode":"REGULAR","link":{"text":"More","url":"https://example.com/m"}}"""
        val publish = Request.Builder().url(messagesUrl + "messages").post(message.toRequestBody("application/json".toMediaType())).build()
        // A 201 means the server stored the message; use closes the response so the connection is
        // released.
        assertEquals(201, OkHttpClient().newCall(publish).execute().use { it.code })

        // single() throws unless exactly one message comes back, so the posted message must be the
        // only one served.
        val fetched = service(messagesUrl).fetchServiceMessages().single()
        // The JSON's "content" field arrives as text and "link.url" as url; the link text is not
        // checked.
        assertEquals("Maintenance tonight", fetched.text)
        assertEquals(ServiceMessageLevel.SEVERE, fetched.level)
        assertEquals("https://example.com/m", fetched.url)
    }

    @Test
    fun malformedResponseIsARemoteError() = runBlocking {
        // A server on a free loopback port answering an object where the list of messages belongs.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // The "/" context matches every request path, so whatever path the service calls gets this
        // body.
        server.createContext("/") { exchange ->
            val body = """{"messages":"none"}""".toByteArray()
            // The length is the exact byte count, so the client reads the whole body and then the
            // exchange ends.
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        try {
            // Port 0 above lets the system choose a free port, read back here from the bound
            // address.
            service("http://127.0.0.1:${server.address.port}/").fetchServiceMessages()
            fail("the response is not a list of messages")
        } catch (e: RemoteApiException) {
            // A 200 reply whose body doesn't parse must surface as a RemoteApiException that is
            // neither HttpException nor NetworkException.
            assertFalse(e is HttpException || e is NetworkException)
        } finally {
            // The finally block runs even when fail() throws its AssertionError, which the catch
            // above does not take, so the port is always released; 0 stops the server without
            // waiting.
            server.stop(0)
        }
    }
}
