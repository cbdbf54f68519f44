package se.tv4.nordicplayer.ads.velnodex

import android.app.Application
import android.os.Looper
import androidx.lifecycle.lifecycleScope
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import se.tv4.nordicplayer.ads.AdsProviderName
import se.tv4.nordicplayer.config.PlayerMode
import se.tv4.nordicplayer.player.PlayerParts
import se.tv4.nordicplayer.service.VideoServiceImpl
import se.tv4.nordicplayer.state.PlaybackState
import se.tv4.nordicplayer.video.PlaybackOptions
import se.tv4.nordicplayer.video.ads.AdsMetadata

/**
 * A stitched stream with ads is played through a VelnoDex ad session; when the stream's server opens no such
 * session, the provider reports the failed init and the stream plays on without ads.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class VelnoDexAdsProviderTest {
    private val parts = PlayerParts()

    @Before
    fun setUp() = parts.resume()

    @After
    fun tearDown() = parts.destroy()

    @Test
    fun stitchedStreamWithoutAdSessionPlaysOn() {
        val videoService = VideoServiceImpl(parts.playerConfig, PlayerMode.NORMAL, CoroutineScope(Dispatchers.IO))
        val player = parts.newPlayer(videoService)
        val playback = runBlocking { videoService.fetchPlayback("ep-valley-1-1", null, null) }
        val stitched = playback.copy(isStitched = true, adsMetadata = AdsMetadata(freeWheelAdsMetadata = null, pulseAdsMetadata = null))

        runBlocking { player.loadVideo(stitched, PlaybackOptions()) }
        parts.idleUntil(30_000) { player.playbackState.value == PlaybackState.PLAYING || player.error.value != null }

        val provider = player.adsProvider.value
        // The provider's ad state is shared lazily, so it is read through a subscriber.
        val watcher = parts.owner.lifecycleScope.launch { provider?.adsStateFlow?.collect {} }
        shadowOf(Looper.getMainLooper()).idle()
        watcher.cancel()
        assertEquals(AdsProviderName.VELNODEX, provider?.name)
        assertEquals(true, provider?.adsStateFlow?.value?.errorCode?.startsWith("Y1004"))
        assertEquals(PlaybackState.PLAYING, player.playbackState.value)
        player.destroy()
    }
}
