package se.tv4.tv4play.services.tracking.legacy.tv4.streaming

import android.app.Application
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.lifecycleScope
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import se.tv4.nordicplayer.config.ClientAuthentication
import se.tv4.nordicplayer.config.ClientConfig
import se.tv4.nordicplayer.config.DeviceType
import se.tv4.nordicplayer.config.PlaybackApiConfig
import se.tv4.nordicplayer.config.PlayerConfig
import se.tv4.nordicplayer.config.PlayerMode
import se.tv4.nordicplayer.config.PlayerSettings
import se.tv4.nordicplayer.player.LocalPlayerImpl
import se.tv4.nordicplayer.service.VideoServiceImpl
import se.tv4.nordicplayer.state.PlaybackState
import se.tv4.nordicplayer.video.PlaybackOptions
import se.tv4.nordicplayer.video.StreamType
import se.tv4.nordicplayer.video.Video
import se.tv4.nordicplayer.video.VideoPlayback
import se.tv4.nordicplayer.view.AdsDisplayImpl
import se.tv4.tv4play.api.remoteconfig.impl.MemoryRemoteConfigCache
import se.tv4.tv4play.api.remoteconfig.impl.RemoteConfigMapperImpl
import se.tv4.tv4play.app.logging.CrashLogger
import se.tv4.tv4play.app.util.TV4BuildConfig
import se.tv4.tv4play.services.account.impl.MemoryUserStore
import se.tv4.tv4play.services.consent.impl.OneTrustConsentManagerImpl
import se.tv4.tv4play.services.tracking.TrackingManager
import se.tv4.tv4play.services.tracking.adobe.AdobeAnalyticsProvider
import se.tv4.tv4play.services.tracking.crash.CrashAnalytics
import se.tv4.tv4play.services.tracking.logging.CoreTrackingLogger
import se.tv4.tv4play.services.tracking.sifo.SifoTrackerClientImpl
import se.tv4.tv4play.services.tracking.snowplow.SnowplowTrackerImpl
import se.tv4.tv4play.ui.common.player.model.AutoPlayType
import stand.rest.StandIns
import timber.log.Timber

/** The stream tracker follows a local player: once the player's stream plays, the stream start is tracked once. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class StreamPlayerTrackerTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val remoteConfig = MemoryRemoteConfigCache(app, RemoteConfigMapperImpl(Gson()), TV4BuildConfig(app)).config
    private val logged = mutableListOf<String>()
    private val tree = object : Timber.Tree() {
        override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
            if (tag == "Tracking") logged += message
        }
    }

    private val playerConfig = PlayerConfig(
        appName = "test",
        playbackApiConfig = PlaybackApiConfig(remoteConfig.playbackEndpoint, device = "android", model = "robolectric", protocol = "dash", drm = "widevine"),
        adsConfig = null,
        trackingConfig = null,
        playerSettings = PlayerSettings(0L, false, false, false, null, 16000L),
    )

    private val owner = object : LifecycleOwner {
        override val lifecycle = LifecycleRegistry(this)
    }

    @Before
    fun setUp() {
        StandIns.startAll()
        Timber.plant(tree)
        // The user has consented to tracking (1 given) as the consent SDK keeps it on the device.
        app.getSharedPreferences("OTPublishersHeadlessSDK", 0).edit().putInt("consent_status", 1).commit()
        owner.lifecycle.currentState = Lifecycle.State.RESUMED
    }

    @After
    fun tearDown() {
        owner.lifecycle.currentState = Lifecycle.State.DESTROYED
        Timber.uproot(tree)
        StandIns.stopAll()
    }

    @Test
    fun playingStreamIsTrackedAsStartedOnce() {
        val player = LocalPlayerImpl(
            app,
            app,
            playerConfig,
            ClientConfig("1.0", DeviceType.MOBILE, 1080, 1920, userId = null, userPersistentId = null, userAdvertisingId = null, useGenericAds = false, playerMode = PlayerMode.NORMAL),
            object : ClientAuthentication {
                override fun getAuthToken(): String? = null
                override suspend fun refreshToken(forceRefreshAccessToken: Boolean): String? = null
            },
            {},
            owner.lifecycle,
            AdsDisplayImpl(app),
            VideoServiceImpl(playerConfig, PlayerMode.NORMAL, CoroutineScope(Dispatchers.IO)),
        )
        val tracker = StreamPlayerTracker(StreamTracker(trackingManager()))
        tracker.initialize(player, owner.lifecycleScope)
        tracker.setUp("ep-valley-1-1", "Dalen", "/program/dalen", AutoPlayType.NONE)

        runBlocking { player.loadVideo(VideoPlayback(Video("ep-valley-1-1", "", null, 0.0), StreamType.DASH, ""), PlaybackOptions()) }
        val deadline = System.currentTimeMillis() + 20_000
        while (player.playbackState.value != PlaybackState.PLAYING && player.error.value == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(PlaybackState.PLAYING, player.playbackState.value)
        assertEquals(1, logged.count { it.startsWith("event stream_start ") })
        player.destroy()
    }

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
