package se.tv4.nordicplayer.player

import android.app.Application
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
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
import se.tv4.nordicplayer.service.VideoServiceImpl
import se.tv4.nordicplayer.state.PlaybackState
import se.tv4.nordicplayer.video.ErrorType
import se.tv4.nordicplayer.video.PlaybackOptions
import se.tv4.nordicplayer.video.StreamType
import se.tv4.nordicplayer.video.Video
import se.tv4.nordicplayer.video.VideoLoadException
import se.tv4.nordicplayer.video.VideoPlayback
import se.tv4.nordicplayer.view.AdsDisplayImpl
import se.tv4.tv4play.api.remoteconfig.impl.MemoryRemoteConfigCache
import se.tv4.tv4play.api.remoteconfig.impl.RemoteConfigMapperImpl
import se.tv4.tv4play.app.util.TV4BuildConfig
import stand.rest.StandIns

/** The local player fetches an asset's playback from the playback stand-in, loads its stream in ExoPlayer and plays it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LocalPlayerImplTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val remoteConfig = MemoryRemoteConfigCache(app, RemoteConfigMapperImpl(Gson()), TV4BuildConfig(app)).config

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
        owner.lifecycle.currentState = Lifecycle.State.RESUMED
    }

    @After
    fun tearDown() {
        owner.lifecycle.currentState = Lifecycle.State.DESTROYED
        StandIns.stopAll()
    }

    @Test
    fun freeEpisodeReachesPlaying() {
        val player = newPlayer()
        // No manifest yet: the player asks the playback service for the asset first.
        runBlocking { player.loadVideo(VideoPlayback(Video("ep-valley-1-1", "", null, 0.0), StreamType.DASH, ""), PlaybackOptions()) }

        val deadline = System.currentTimeMillis() + 20_000
        while (player.playbackState.value != PlaybackState.PLAYING && player.error.value == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertEquals(null, player.error.value)
        assertEquals(PlaybackState.PLAYING, player.playbackState.value)
        assertEquals("ep-valley-1-1", player.playVideo.value?.videoPlayback?.video?.assetId)
        player.destroy()
    }

    @Test
    fun refusedAssetReportsItsErrorType() {
        val player = newPlayer()
        runBlocking { player.loadVideo(VideoPlayback(Video("ep-kitchen-1-1", "", null, 0.0), StreamType.DASH, ""), PlaybackOptions()) }

        val cause = player.error.value?.cause as? VideoLoadException
        assertEquals(ErrorType.MISSING_SUBSCRIPTION, cause?.errorDetails?.errorType)
        assertEquals(PlaybackState.UNINITIALISED, player.playbackState.value)
        player.destroy()
    }

    private fun newPlayer(): LocalPlayerImpl =
        LocalPlayerImpl(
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
}
