/*
 * Runs TrailerPlayer on a PlayerParts set up for "android-tv", with a PlayerConfigurationProvider
 * made as a reflection proxy over the parts' configs. The test asks the parts' playback endpoint
 * over HTTP for a preview of an episode and takes the manifest URL from the JSON answer. It plays
 * that URL muted, waits for PLAYING, and checks that the state holds the URL and the ExoPlayer
 * volume is zero. After stop() and an idle main looper, the player must be IDLE with no trailer.
 */
package se.tv4.tv4play.ui.common.player.trailer

import android.app.Application
import android.os.Looper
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import se.tv4.nordicplayer.config.DeviceType
import se.tv4.nordicplayer.config.PlayerMode
import se.tv4.nordicplayer.player.PlayerParts
import se.tv4.tv4play.ui.common.player.config.PlayerConfigurationProvider
import java.net.URL

/** The trailer player plays a trailer stream muted through the app's player and stops it on request. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TrailerPlayerTest {
    /**
     * The same device string appears in the preview request's device parameter below, and the
     * client config is built for DeviceType.TV in PREVIEW mode.
     */
    private val parts = PlayerParts("android-tv")

    // Only the three calls TrailerPlayer makes are answered.
    private val configurationProvider = java.lang.reflect.Proxy.newProxyInstance(
        PlayerConfigurationProvider::class.java.classLoader, arrayOf(PlayerConfigurationProvider::class.java)
    ) { _, method, _ ->
        when (method.name) {
            "getPlayerConfig" -> parts.playerConfig
            "getClientConfig" -> parts.clientConfig(DeviceType.TV, PlayerMode.PREVIEW)
            "getClientAuthentication" -> parts.clientAuthentication
            else -> null
        }
    } as PlayerConfigurationProvider

    @Before
    fun setUp() = parts.resume()

    @After
    fun tearDown() = parts.destroy()

    @Test
    fun playsTrailerMutedAndStops() {
        // Dispatchers.Main runs on Robolectric's main looper, so the player's work only moves
        // forward while the test idles that looper through idleUntil or idle().
        val trailerPlayer = TrailerPlayer(CoroutineScope(Dispatchers.Main), configurationProvider)
        // Must come before play: it gives the player the parts' application and the owner's
        // lifecycle.
        trailerPlayer.initialize(parts.app, parts.owner.lifecycle)
        // A preview stream from the playback stand-in serves as the trailer.
        val answer = Gson().fromJson(URL("${parts.remoteConfig.playbackEndpoint}play/ep-valley-1-1/preview?device=android-tv&protocol=dash").readText(), JsonObject::class.java)
        // The manifest URL sits at playbackItem.manifestUrl; if either is missing this line throws
        // before the player is used.
        val url = answer.getAsJsonObject("playbackItem").get("manifestUrl").asString

        trailerPlayer.play(url, muted = true)
        parts.idleUntil(20_000) { trailerPlayer.playerState.value == TrailerPlayerState.PLAYING }
        assertEquals(TrailerPlayerState.PLAYING, trailerPlayer.playerState.value)
        assertEquals(url, trailerPlayer.state.value.trailer)
        // Muting shows as a volume of exactly 0 on the underlying ExoPlayer.
        assertEquals(0f, trailerPlayer.localPlayer.value!!.exoPlayer.volume)

        trailerPlayer.stop()
        // State changes from stop() are posted to the main looper and are only visible after it
        // runs.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(TrailerPlayerState.IDLE, trailerPlayer.playerState.value)
        assertNull(trailerPlayer.state.value.trailer)
        trailerPlayer.release()
    }
}
