package se.tv4.tv4play.ui.common.player.trailer

import android.app.Application
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.google.gson.Gson
import com.google.gson.JsonObject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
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
import se.tv4.tv4play.api.remoteconfig.impl.MemoryRemoteConfigCache
import se.tv4.tv4play.api.remoteconfig.impl.RemoteConfigMapperImpl
import se.tv4.tv4play.app.util.TV4BuildConfig
import se.tv4.tv4play.ui.common.player.config.PlayerConfigurationProvider
import stand.rest.StandIns
import java.net.URL

/** The trailer player plays a trailer stream muted through the app's player and stops it on request. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TrailerPlayerTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val remoteConfig = MemoryRemoteConfigCache(app, RemoteConfigMapperImpl(Gson()), TV4BuildConfig(app)).config
    private val playerConfig = PlayerConfig(
        appName = "test",
        playbackApiConfig = PlaybackApiConfig(remoteConfig.playbackEndpoint, device = "android-tv", model = "robolectric", protocol = "dash", drm = "widevine"),
        adsConfig = null,
        trackingConfig = null,
        playerSettings = PlayerSettings(0L, false, false, false, null, 16000L),
    )
    private val owner = object : LifecycleOwner {
        override val lifecycle = LifecycleRegistry(this)
    }

    // Only the three calls TrailerPlayer makes are answered.
    private val configurationProvider = java.lang.reflect.Proxy.newProxyInstance(
        PlayerConfigurationProvider::class.java.classLoader, arrayOf(PlayerConfigurationProvider::class.java)
    ) { _, method, _ ->
        when (method.name) {
            "getPlayerConfig" -> playerConfig
            "getClientConfig" -> ClientConfig("1.0", DeviceType.TV, 1080, 1920, userId = null, userPersistentId = null, userAdvertisingId = null, useGenericAds = false, playerMode = PlayerMode.PREVIEW)
            "getClientAuthentication" -> object : ClientAuthentication {
                override fun getAuthToken(): String? = null
                override suspend fun refreshToken(forceRefreshAccessToken: Boolean): String? = null
            }
            else -> null
        }
    } as PlayerConfigurationProvider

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
    fun playsTrailerMutedAndStops() {
        val trailerPlayer = TrailerPlayer(CoroutineScope(Dispatchers.Main), configurationProvider)
        trailerPlayer.initialize(app, owner.lifecycle)
        // A preview stream from the playback stand-in serves as the trailer.
        val answer = Gson().fromJson(URL("${remoteConfig.playbackEndpoint}play/ep-valley-1-1/preview?device=android-tv&protocol=dash").readText(), JsonObject::class.java)
        val url = answer.getAsJsonObject("playbackItem").get("manifestUrl").asString

        trailerPlayer.play(url, muted = true)
        val deadline = System.currentTimeMillis() + 20_000
        while (trailerPlayer.playerState.value != TrailerPlayerState.PLAYING && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertEquals(TrailerPlayerState.PLAYING, trailerPlayer.playerState.value)
        assertEquals(url, trailerPlayer.state.value.trailer)
        assertEquals(0f, trailerPlayer.localPlayer.value!!.exoPlayer.volume)

        trailerPlayer.stop()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(TrailerPlayerState.IDLE, trailerPlayer.playerState.value)
        assertNull(trailerPlayer.state.value.trailer)
        trailerPlayer.release()
    }
}
