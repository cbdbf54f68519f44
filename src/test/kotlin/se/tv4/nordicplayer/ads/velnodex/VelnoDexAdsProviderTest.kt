package se.tv4.nordicplayer.ads.velnodex

import android.app.Application
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.lifecycleScope
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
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
import se.tv4.nordicplayer.ads.AdsProviderName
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
import se.tv4.nordicplayer.video.ads.AdsMetadata
import se.tv4.nordicplayer.view.AdsDisplayImpl
import se.tv4.tv4play.api.remoteconfig.impl.MemoryRemoteConfigCache
import se.tv4.tv4play.api.remoteconfig.impl.RemoteConfigMapperImpl
import se.tv4.tv4play.app.util.TV4BuildConfig
import stand.rest.StandIns

/**
 * A stitched stream with ads is played through a VelnoDex ad session; when the stream's server opens no such
 * session, the provider reports the failed init and the stream plays on without ads.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class VelnoDexAdsProviderTest {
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
    fun stitchedStreamWithoutAdSessionPlaysOn() {
        val videoService = VideoServiceImpl(playerConfig, PlayerMode.NORMAL, CoroutineScope(Dispatchers.IO))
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
            videoService,
        )
        val playback = runBlocking { videoService.fetchPlayback("ep-valley-1-1", null, null) }
        val stitched = playback.copy(isStitched = true, adsMetadata = AdsMetadata(freeWheelAdsMetadata = null, pulseAdsMetadata = null))

        runBlocking { player.loadVideo(stitched, PlaybackOptions()) }
        val deadline = System.currentTimeMillis() + 30_000
        while (player.playbackState.value != PlaybackState.PLAYING && player.error.value == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }

        val provider = player.adsProvider.value
        // The provider's ad state is shared lazily, so it is read through a subscriber.
        val watcher = owner.lifecycleScope.launch { provider?.adsStateFlow?.collect {} }
        shadowOf(Looper.getMainLooper()).idle()
        watcher.cancel()
        assertEquals(AdsProviderName.VELNODEX, provider?.name)
        assertEquals(true, provider?.adsStateFlow?.value?.errorCode?.startsWith("Y1004"))
        assertEquals(PlaybackState.PLAYING, player.playbackState.value)
        player.destroy()
    }
}
