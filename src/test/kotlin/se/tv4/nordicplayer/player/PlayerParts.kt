/*
 * Builds the shared pieces that player-core tests need under Robolectric. A PlayerConfig takes its
 * playback endpoint from the in-memory remote-config cache. A ClientAuthentication never yields a
 * token. A LifecycleOwner is backed by a LifecycleRegistry that the test moves itself. resume()
 * starts the StandIns servers before moving the lifecycle to RESUMED, and destroy() moves it to
 * DESTROYED before stopping them, so the servers are up for as long as the lifecycle is resumed.
 * newPlayer wires these parts into a LocalPlayerImpl, and idleUntil pumps the main looper while a
 * test waits on asynchronous results.
 */
package se.tv4.nordicplayer.player

import android.app.Application
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import se.tv4.nordicplayer.config.ClientAuthentication
import se.tv4.nordicplayer.config.ClientConfig
import se.tv4.nordicplayer.config.DeviceType
import se.tv4.nordicplayer.config.PlaybackApiConfig
import se.tv4.nordicplayer.config.PlayerConfig
import se.tv4.nordicplayer.config.PlayerMode
import se.tv4.nordicplayer.config.PlayerSettings
import se.tv4.nordicplayer.service.VideoService
import se.tv4.nordicplayer.service.VideoServiceImpl
import se.tv4.nordicplayer.view.AdsDisplayImpl
import se.tv4.tv4play.api.remoteconfig.impl.MemoryRemoteConfigCache
import se.tv4.tv4play.api.remoteconfig.impl.RemoteConfigMapperImpl
import se.tv4.tv4play.app.util.TV4BuildConfig
import stand.rest.StandIns

/**
 * What the player-core tests share: the player's configuration for [device] against the playback stand-in (at the
 * address of the app's remote-config defaults), a client with no signed-in viewer, and a lifecycle that [resume]
 * starts with the stand-ins and [destroy] ends.
 */
class PlayerParts(device: String = "android") {
    val app: Application = RuntimeEnvironment.getApplication()
    /**
     * The playback endpoint below comes from this config, so the player calls whatever address the
     * cache holds for it.
     */
    val remoteConfig = MemoryRemoteConfigCache(app, RemoteConfigMapperImpl(Gson()), TV4BuildConfig(app)).config

    val playerConfig = PlayerConfig(
        appName = "test",
        playbackApiConfig = PlaybackApiConfig(remoteConfig.playbackEndpoint, device = device, model = "robolectric", protocol = "dash", drm = "widevine"),
        adsConfig = null,
        trackingConfig = null,
        playerSettings = PlayerSettings(0L, false, false, false, null, 16000L),
    )

    val owner: LifecycleOwner = object : LifecycleOwner {
        override val lifecycle = LifecycleRegistry(this)
    }
    /**
     * Cast back to LifecycleRegistry so that resume and destroy can set currentState, since owner
     * exposes only the read-side Lifecycle type.
     */
    private val lifecycle get() = owner.lifecycle as LifecycleRegistry

    /**
     * Both methods return null, so requests carry no viewer token and a refresh never produces
     * one.
     */
    val clientAuthentication = object : ClientAuthentication {
        override fun getAuthToken(): String? = null
        override suspend fun refreshToken(forceRefreshAccessToken: Boolean): String? = null
    }

    fun clientConfig(deviceType: DeviceType, playerMode: PlayerMode) =
        ClientConfig("1.0", deviceType, 1080, 1920, userId = null, userPersistentId = null, userAdvertisingId = null, useGenericAds = false, playerMode = playerMode)

    /** A phone's local player over [videoService], as the app builds one. */
    fun newPlayer(videoService: VideoService = VideoServiceImpl(playerConfig, PlayerMode.NORMAL, CoroutineScope(Dispatchers.IO))): LocalPlayerImpl =
        LocalPlayerImpl(app, app, playerConfig, clientConfig(DeviceType.MOBILE, PlayerMode.NORMAL), clientAuthentication, {}, owner.lifecycle, AdsDisplayImpl(app), videoService)

    /**
     * The servers start first, so anything that reacts to RESUMED can already reach them.
     */
    fun resume() {
        StandIns.startAll()
        lifecycle.currentState = Lifecycle.State.RESUMED
    }

    /**
     * The lifecycle is destroyed before the servers stop, so observers wind down while the servers
     * can still answer.
     */
    fun destroy() {
        lifecycle.currentState = Lifecycle.State.DESTROYED
        StandIns.stopAll()
    }

    /** Runs the main looper until [done], for [timeoutMillis] at most. */
    fun idleUntil(timeoutMillis: Long, done: () -> Boolean) {
        // done is checked before each pass, so a condition that is already true returns at once
        // without idling. On timeout the loop just ends, and the caller's own assertion reports
        // the failure. For example, a 500 ms timeout gives at most about 50 passes of idle plus a
        // 10 ms sleep.
        val deadline = System.currentTimeMillis() + timeoutMillis
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }
}
