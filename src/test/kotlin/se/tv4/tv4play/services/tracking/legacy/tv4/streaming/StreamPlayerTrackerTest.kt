/*
 * Checks that StreamPlayerTracker records exactly one stream start once a player from PlayerParts
 * reaches PLAYING. Setup plants a Timber tree that keeps only messages tagged "Tracking", stores a
 * consent answer of 1 and then resumes the parts; teardown destroys the parts and uproots the
 * tree. The test builds a TrackingManager by hand and wraps it in a StreamTracker and a
 * StreamPlayerTracker. It attaches the tracker to the player and loads a video for the asset. It
 * waits for playing or an error, then counts the logged stream_start messages.
 */
package se.tv4.tv4play.services.tracking.legacy.tv4.streaming

import android.app.Application
import android.os.Looper
import androidx.lifecycle.lifecycleScope
import com.google.firebase.analytics.FirebaseAnalytics
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import se.tv4.nordicplayer.player.PlayerParts
import se.tv4.nordicplayer.state.PlaybackState
import se.tv4.nordicplayer.video.PlaybackOptions
import se.tv4.nordicplayer.video.StreamType
import se.tv4.nordicplayer.video.Video
import se.tv4.nordicplayer.video.VideoPlayback
import se.tv4.tv4play.app.logging.CrashLogger
import se.tv4.tv4play.services.account.impl.MemoryUserStore
import se.tv4.tv4play.services.consent.impl.OneTrustConsentManagerImpl
import se.tv4.tv4play.services.tracking.TrackingManager
import se.tv4.tv4play.services.tracking.adobe.AdobeAnalyticsProvider
import se.tv4.tv4play.services.tracking.crash.CrashAnalytics
import se.tv4.tv4play.services.tracking.logging.CoreTrackingLogger
import se.tv4.tv4play.services.tracking.sifo.SifoTrackerClientImpl
import se.tv4.tv4play.services.tracking.snowplow.SnowplowTrackerImpl
import se.tv4.tv4play.ui.common.player.model.AutoPlayType
import timber.log.Timber

/**
 * The stream tracker follows a local player: the player, loaded with no manifest, asks the playback stand-in for the
 * asset and plays its stream; once it plays, the stream start is tracked once.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class StreamPlayerTrackerTest {
    private val parts = PlayerParts()
    private val app = parts.app
    /**
     * Filled only by the tree below; the test's single assertion on tracking counts the entries
     * that start with "event stream_start ".
     */
    private val logged = mutableListOf<String>()
    private val tree = object : Timber.Tree() {
        override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
            if (tag == "Tracking") logged += message
        }
    }

    @Before
    fun setUp() {
        Timber.plant(tree)
        // The user has consented to tracking (1 given) as the consent SDK keeps it on the device.
        app.getSharedPreferences("OTPublishersHeadlessSDK", 0).edit().putInt("consent_status", 1).commit()
        // Runs after the consent answer is written, so the answer is already on the device when
        // the parts resume.
        parts.resume()
    }

    @After
    fun tearDown() {
        parts.destroy()
        Timber.uproot(tree)
    }

    @Test
    fun playingStreamIsTrackedAsStartedOnce() {
        val player = parts.newPlayer()
        // Events from the tracker pass through this hand-built TrackingManager; the test sees them
        // only as "Tracking" messages, so the count depends on that manager logging each event it
        // sends.
        val tracker = StreamPlayerTracker(StreamTracker(trackingManager()))
        // The tracker must be given the player and the owner's lifecycle scope before setUp
        // describes the episode and before any video is loaded, or the state changes it counts
        // would pass unseen.
        tracker.initialize(player, parts.owner.lifecycleScope)
        tracker.setUp("ep-valley-1-1", "Dalen", "/program/dalen", AutoPlayType.NONE)

        // loadVideo suspends, so it runs in runBlocking on the test thread; playback then goes on
        // through the parts, and the call does not wait for it.
        runBlocking { player.loadVideo(VideoPlayback(Video("ep-valley-1-1", "", null, 0.0), StreamType.DASH, ""), PlaybackOptions()) }
        // Ends on an error as well as on PLAYING, so a failing load stops the wait early and shows
        // up in the null-error assertion instead of as a timeout.
        parts.idleUntil(20_000) { player.playbackState.value == PlaybackState.PLAYING || player.error.value != null }
        // Drains work the state change posted to the main looper, so a tracking call made there is
        // logged before the count below.
        shadowOf(Looper.getMainLooper()).idle()

        // No manifest at first: the player asked the playback service for the asset, and plays it.
        assertEquals(null, player.error.value)
        assertEquals(PlaybackState.PLAYING, player.playbackState.value)
        assertEquals("ep-valley-1-1", player.playVideo.value?.videoPlayback?.video?.assetId)
        // Exactly one: a second stream_start would mean the tracker reacted again to the same
        // playback.
        assertEquals(1, logged.count { it.startsWith("event stream_start ") })
        player.destroy()
    }

    /**
     * Each dependency is constructed directly; the CrashLogger is an object whose methods all do
     * nothing, so crash reporting made through CrashAnalytics has no effect on the test.
     */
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
            SnowplowTrackerImpl("test", MemoryUserStore()),
            CrashAnalytics(crashLogger),
            CoreTrackingLogger(),
            OneTrustConsentManagerImpl(app),
            AdobeAnalyticsProvider(null),
        )
    }
}
