/*
 * Tests LocalPlayerImpl and a lifecycle helper using players built by PlayerParts, which is
 * resumed before each test and destroyed after. Loads go through runBlocking, and each wait polls
 * with parts.idleUntil under a millisecond limit, with asserts afterwards checking the outcome.
 * Background and return are simulated by setting the state of the owner's LifecycleRegistry:
 * STARTED means the app has left, RESUMED means it has come back, and DESTROYED means the owner is
 * gone. Each test that makes a player destroys it at the end.
 */
package se.tv4.nordicplayer.player

import android.app.Application
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.lifecycleScope
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import se.tv4.nordicplayer.analytics.kilkaya.KilkayaAnalyticsProvider
import se.tv4.nordicplayer.analytics.kilkaya.KilkayaApi
import se.tv4.nordicplayer.analytics.kilkaya.KilkayaEventType
import se.tv4.nordicplayer.config.DeviceType
import se.tv4.nordicplayer.config.PlayerInit
import se.tv4.nordicplayer.config.PlayerMode
import se.tv4.nordicplayer.config.tracking.KilkayaTrackingConfig
import se.tv4.nordicplayer.state.PlaybackState
import se.tv4.nordicplayer.util.repeatWhenPaused
import se.tv4.nordicplayer.video.ErrorType
import se.tv4.nordicplayer.video.PlayVideo
import se.tv4.nordicplayer.video.PlaybackOptions
import se.tv4.nordicplayer.video.StreamType
import se.tv4.nordicplayer.video.Video
import se.tv4.nordicplayer.video.VideoLoadException
import se.tv4.nordicplayer.video.VideoPlayback
import se.tv4.nordicplayer.video.tracking.KilkayaTrackingMetadata

/**
 * The local player fetches an asset's playback from the playback stand-in before it loads the stream: a refused asset
 * ends in the player's error with its type. (A free one loaded the same way and played is StreamPlayerTrackerTest's path.)
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LocalPlayerImplTest {
    private val parts = PlayerParts()

    @Before
    fun setUp() = parts.resume()

    @After
    fun tearDown() = parts.destroy()

    @Test
    fun refusedAssetReportsItsErrorType() {
        val player = parts.newPlayer()
        runBlocking { player.loadVideo(VideoPlayback(Video("ep-kitchen-1-1", "", null, 0.0), StreamType.DASH, ""), PlaybackOptions()) }

        // The player's error wraps the load failure; a cause of any other type reads as null and
        // fails the assert.
        val cause = player.error.value?.cause as? VideoLoadException
        assertEquals(ErrorType.MISSING_SUBSCRIPTION, cause?.errorDetails?.errorType)
        // The asset is refused before any stream loads, so the player never leaves its first
        // state.
        assertEquals(PlaybackState.UNINITIALISED, player.playbackState.value)
        player.destroy()
    }

    @Test
    fun liveChannelPlaysAgainWhenTheAppReturns() {
        val player = playing("channel-one")

        // The app goes to the background (the live stream, not seekable, is stopped) and comes back.
        val lifecycle = parts.owner.lifecycle as LifecycleRegistry
        // Dropping from RESUMED to STARTED is the player's cue that the app left the foreground.
        lifecycle.currentState = Lifecycle.State.STARTED
        parts.idleUntil(2_000) { player.playbackState.value != PlaybackState.PLAYING }
        assertTrue(player.playbackState.value != PlaybackState.PLAYING)
        lifecycle.currentState = Lifecycle.State.RESUMED
        // An error also ends the wait, so a failed reload fails at the assert below instead of
        // running out the 20 s.
        parts.idleUntil(20_000) { player.playbackState.value == PlaybackState.PLAYING || player.error.value != null }

        assertEquals(PlaybackState.PLAYING, player.playbackState.value)
        // The same asset is loaded again, not a different one.
        assertEquals("channel-one", player.playVideo.value?.videoPlayback?.video?.assetId)
        player.destroy()
    }

    @Test
    fun kilkayaPauseReportsThePositionPlaybackReached() {
        val player = parts.newPlayer()
        // A thread-safe list, because the API may be called from a thread other than the one that
        // reads this list.
        val sent = CopyOnWriteArrayList<Pair<KilkayaEventType, Long>>()
        val api = object : KilkayaApi {
            override fun trackEvent(eventType: KilkayaEventType, playTime: Long) { sent += eventType to playTime }
        }
        val lifecycle = parts.owner.lifecycle as LifecycleRegistry
        val playVideo = PlayVideo(VideoPlayback(Video("ep-valley-1-1", "", null, 0.0), StreamType.DASH, ""), PlaybackOptions())
        val playerInit = PlayerInit(parts.playerConfig, parts.clientConfig(DeviceType.MOBILE, PlayerMode.NORMAL), parts.clientAuthentication) { null }
        // The provider is not kept: it is attached to the player and lifecycle passed at
        // construction, and the factory lambda hands it the recording API whatever its five
        // arguments are.
        KilkayaAnalyticsProvider(
            { _, _, _, _, _ -> api }, player, KilkayaTrackingConfig(), KilkayaTrackingMetadata("", "", "", "", "", false),
            playerInit, playVideo, lifecycle, parts.owner.lifecycleScope, MainScope(), parts.app
        )
        runBlocking { player.loadVideo(playVideo.videoPlayback, playVideo.playbackOptions) }
        parts.idleUntil(20_000) { player.playbackState.value == PlaybackState.PLAYING || player.error.value != null }
        // Each check advances the main looper by 100 ms until the position is past zero, so PAUSE
        // has a non-zero time to report.
        parts.idleUntil(10_000) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); (player.currentPosition.value ?: 0L) > 0L }

        // The app goes to the background after playback has run: PAUSE reports where it was.
        lifecycle.currentState = Lifecycle.State.STARTED
        parts.idleUntil(5_000) { sent.any { it.first == KilkayaEventType.PAUSE } }
        // If no PAUSE carries a time above zero, the failure message lists everything that was
        // sent.
        assertTrue(sent.toString(), sent.any { it.first == KilkayaEventType.PAUSE && it.second > 0L })
        player.destroy()
    }

    @Test
    fun theStreamIsLoadedThroughThePlayersHttpClient() {
        // No tracking configuration: the player builds its own media source factory.
        val player = playing("ep-valley-1-1")

        // The client's network interceptor records the address of each server it connected to.
        assertTrue(player.httpWorkaround.addressCache.size() > 0)
        player.destroy()
    }

    @Test
    fun aJobStartedOnPauseEndsWhenTheOwnerIsDestroyed() {
        val lifecycle = parts.owner.lifecycle as LifecycleRegistry
        var job: Job? = null
        // runBlocking returns once repeatWhenPaused has set up; the block, and so the job, only
        // starts once the lifecycle is paused.
        runBlocking { lifecycle.repeatWhenPaused { job = coroutineContext[Job]; awaitCancellation() } }

        // Paused, then destroyed without resuming: the job and the observer go with the owner.
        lifecycle.currentState = Lifecycle.State.STARTED
        parts.idleUntil(2_000) { job != null }
        lifecycle.currentState = Lifecycle.State.DESTROYED
        parts.idleUntil(2_000) { job?.isActive == false }
        assertTrue(job?.isCancelled == true)
        // No observers left shows that the helper removed the observer it added.
        assertEquals(0, lifecycle.observerCount)
    }

    /** A new player that has loaded the asset and is playing it. */
    private fun playing(assetId: String): LocalPlayerImpl {
        val player = parts.newPlayer()
        runBlocking { player.loadVideo(VideoPlayback(Video(assetId, "", null, 0.0), StreamType.DASH, ""), PlaybackOptions()) }
        // Waits for PLAYING or an error, then asserts PLAYING, so callers always start from a
        // player that is playing.
        parts.idleUntil(20_000) { player.playbackState.value == PlaybackState.PLAYING || player.error.value != null }
        assertEquals(PlaybackState.PLAYING, player.playbackState.value)
        return player
    }
}
