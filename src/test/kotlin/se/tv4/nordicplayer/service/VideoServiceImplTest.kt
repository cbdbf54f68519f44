/*
 * Tests VideoServiceImpl.fetchPlayback against the playback server run by StandIns, through the
 * player configuration from PlayerParts, so requests go to the endpoint in the in-memory remote
 * config. One asset comes back as clear DASH with an end-credits breakpoint. Other asset ids come
 * back as a VideoLoadException carrying the matching ErrorType, and a bare 401 answer surfaces as
 * UnauthorizedException. The servers are started before each test and stopped after it.
 */
package se.tv4.nordicplayer.service

import android.app.Application
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import se.tv4.nordicplayer.config.PlayerMode
import se.tv4.nordicplayer.player.PlayerParts
import se.tv4.nordicplayer.state.UnauthorizedException
import se.tv4.nordicplayer.video.ErrorType
import se.tv4.nordicplayer.video.MediaBreakpointType
import se.tv4.nordicplayer.video.StreamType
import se.tv4.nordicplayer.video.VideoLoadException
import stand.rest.StandIns
import java.net.InetSocketAddress

/** The playback API client against the playback stand-in: a free asset plays, refused ones carry their error type. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class VideoServiceImplTest {
    /**
     * PlayerParts is built here only for its playerConfig; its lifecycle is never moved by these
     * tests.
     */
    private val service = VideoServiceImpl(PlayerParts().playerConfig, PlayerMode.NORMAL, CoroutineScope(Dispatchers.IO))

    @Before
    fun setUp() = StandIns.startAll()

    @After
    fun tearDown() = StandIns.stopAll()

    @Test
    fun freeEpisodePlaysClearDash() = runBlocking {
        val playback = service.fetchPlayback("ep-valley-1-1", null, null)
        assertEquals("ep-valley-1-1", playback.video.assetId)
        assertEquals(StreamType.DASH, playback.streamType)
        assertTrue(playback.manifestUrl.endsWith("manifest.mpd"))
        assertEquals(null, playback.castlabsLicense)
        assertEquals(listOf(MediaBreakpointType.END_CREDITS), playback.mediaBreakpoints.map { it.type })
    }

    @Test
    fun refusedAssetsCarryTheirErrorType() = runBlocking {
        assertEquals(ErrorType.MISSING_SUBSCRIPTION, errorOf("ep-kitchen-1-1"))
        assertEquals(ErrorType.INVALID_GEO_LOCATION, errorOf("clip-weather"))
        assertEquals(ErrorType.ASSET_EXPIRED, errorOf("movie-garden"))
        assertEquals(ErrorType.ASSET_NOT_FOUND, errorOf("no-such-asset"))
    }

    @Test
    fun anUnauthorizedAnswerWithAnEmptyBodyIsUnauthorized() = runBlocking {
        // In the playback stand-in's place, a server that refuses every token with a 401 and no body.
        StandIns.stopAll()
        // Binding the playback port only works once stopAll has freed it; otherwise create fails
        // with a BindException.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", StandIns.PLAYBACK), 0)
        // A length of -1 sends the 401 headers with no body, the case the service must still map
        // to UnauthorizedException.
        server.createContext("/") { it.sendResponseHeaders(401, -1); it.close() }
        server.start()
        try {
            service.fetchPlayback("ep-valley-1-1", "old-token", null)
            fail("ep-valley-1-1 played")
        } catch (e: UnauthorizedException) {
            // The caller refreshes the token and tries again.
        } finally {
            // In finally, so the port is freed even when the assertion fails.
            server.stop(0)
        }
    }

    /**
     * Returns the error type of the expected failure. fail throws an AssertionError, which this
     * catch does not take, so a fetch that succeeds fails the test and the null is never returned.
     * The exception must also echo the requested asset id.
     */
    private suspend fun errorOf(assetId: String): ErrorType? = try {
        service.fetchPlayback(assetId, null, null)
        fail("$assetId played")
        null
    } catch (e: VideoLoadException) {
        assertEquals(assetId, e.errorDetails.assetId)
        e.errorDetails.errorType
    }
}
