/*
 * Builds a DeepLinkService over DeepLinkTransformApiImpl, whose Retrofit client targets the
 * config's baseUrl, with the StandIns servers running around each test. handleDeepLink's Boolean
 * says whether the link was handled, and its callback receives a host and id. Each call is
 * recorded in routed, so a test can compare the whole sequence.
 */
package se.tv4.tv4play.services.deeplink

import android.app.Application
import android.net.Uri
import com.google.gson.Gson
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import se.tv4.tv4play.api.deeplink.impl.DeepLinkTransformApiImpl
import se.tv4.tv4play.api.deeplink.impl.DeepLinkTransformRestApi
import se.tv4.tv4play.api.remoteconfig.impl.MemoryRemoteConfigCache
import se.tv4.tv4play.api.remoteconfig.impl.RemoteConfigMapperImpl
import se.tv4.tv4play.app.util.TV4BuildConfig
import stand.rest.StandIns

/** External link hosts are resolved through the deep-link transform backend; other hosts are routed as they are. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DeepLinkServiceTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val urls = MemoryRemoteConfigCache(app, RemoteConfigMapperImpl(Gson()), TV4BuildConfig(app)).currentConfig()
    /**
     * JUnit creates a new instance for each test, so this list starts empty every time.
     */
    private val routed = mutableListOf<Pair<String, String>>()

    @Before
    fun setUp() = StandIns.startAll()

    @After
    fun tearDown() = StandIns.stopAll()

    private fun service(): DeepLinkService {
        // The same config provides the Retrofit base URL and is also handed to the API
        // implementation.
        val restApi = Retrofit.Builder().baseUrl(urls.baseUrl).addConverterFactory(GsonConverterFactory.create()).build()
            .create(DeepLinkTransformRestApi::class.java)
        return DeepLinkService(DeepLinkTransformApiImpl(restApi, urls))
    }

    @Test
    fun resolvesExternalLinks() = runBlocking {
        val service = service()
        // ext-series is routed as "program" with the path id 4711; the autoplay query doesn't
        // appear in the routed pair.
        assertTrue(service.handleDeepLink(Uri.parse("x-mtvsuomi://ext-series/4711?autoplay=true")) { host, id -> routed += host to id })
        assertTrue(service.handleDeepLink(Uri.parse("x-mtvsuomi://ext-live/ch-1")) { host, id -> routed += host to id })
        // A search link skips the transform: its host and path segment are passed through
        // unchanged.
        assertTrue(service.handleDeepLink(Uri.parse("x-mtvsuomi://search/news")) { host, id -> routed += host to id })
        assertEquals(listOf("program" to "4711", "channel" to "ch-1", "search" to "news"), routed)
    }

    @Test
    fun unresolvableLinkIsNotRouted() = runBlocking {
        // The transform backend knows no id for a link without a path (404), so nothing is routed.
        assertFalse(service().handleDeepLink(Uri.parse("x-mtvsuomi://ext-program")) { host, id -> routed += host to id })
        // An empty list shows the callback was never invoked.
        assertEquals(listOf<Pair<String, String>>(), routed)
    }
}
