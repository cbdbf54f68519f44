package se.tv4.nordicplayer.player.cast

import android.content.Context
import android.os.Bundle
import android.os.Looper
import androidx.lifecycle.lifecycleScope
import androidx.test.core.app.ApplicationProvider
import com.google.android.gms.cast.framework.CastContext
import fi.welnevik.R
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import se.tv4.cc3.cast.CastOptionsProvider
import se.tv4.nordicplayer.config.PlayerMode
import se.tv4.nordicplayer.service.VideoServiceImpl
import se.tv4.nordicplayer.state.LanguageTrack
import se.tv4.nordicplayer.video.PlaybackOptions
import se.tv4.nordicplayer.video.StreamType
import se.tv4.nordicplayer.video.Video
import se.tv4.nordicplayer.video.VideoPlayback
import se.tv4.tv4play.ui.common.player.config.PlayerConfigurationProvider
import se.tv4.tv4play.ui.mobile.BaseCastActivity
import se.tv4.tv4play.ui.mobile.PhoneScreens
import se.tv4.tv4play.ui.mobile.StandInServersTest
import se.tv4.tv4play.ui.mobile.cdp.CdpActivity
import se.tv4.tv4play.ui.mobile.cdp.CdpLauncher
import se.tv4.tv4play.ui.mobile.player.cast.TV4CastMiniControllerFragment
import se.tv4.tv4play.ui.mobile.player.config.CastProviderHolder
import stand.cast.CastDeviceStandIn

/**
 * The cast provider the player takes from the app's graph, with Play services present (stand-in shadows), against the
 * device stand-in: a session starts on the device, the cast player loads a video on it, the receiver's progress
 * reaches the provider's listener and the player, a subtitle track change reaches the device, the mini controller
 * shows while a cast video is known (also on a program page opened then, with what the device plays), and ending the
 * session brings the provider back to disconnected.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowPlayServicesPresent::class, ShadowCastContextStandIn::class, ShadowCastSessionManager::class])
class CastProviderImplTest : StandInServersTest() {
    /** A phone screen with a page's layout, which hosts the mini controller at its bottom as the app's screens do. */
    class Screen : BaseCastActivity() {
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.activity_search_content_page)
        }
    }

    private fun BaseCastActivity.miniController() =
        supportFragmentManager.findFragmentById(R.id.cast_mini_controller_fragment) as TV4CastMiniControllerFragment?

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun castSessionReachesTheProvider() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        // The app sets the placeholder "CAST_RECEIVER_APP_ID", which the Cast library refuses as an application id
        // ([A-F0-9]+); a build gives its receiver's id.
        CastOptionsProvider.chromecastWebReceiverId = "0A1B2C3D"
        PhoneScreens.startup()
        val provider = KoinJavaComponent.get<CastProviderHolder>(CastProviderHolder::class.java).castProvider as CastProviderImpl
        // A phone screen comes to the foreground: the sender starts listening for sessions, the screen follows the
        // provider's cast state and whether the mini controller shows.
        val screen = Robolectric.buildActivity(Screen::class.java).also { it.get().setTheme(R.style.AppTheme) }.setup().get()
        idle()
        assertEquals(CastConnectionState.DISCONNECTED, provider.connectionState.value)
        assertTrue(screen.miniController()!!.isHidden)

        // Connect: the user picks the device, its session starts.
        val castContext = CastContext.getSharedInstance(context)
        val device = CastDeviceStandIn(context, castContext.castOptions.receiverApplicationId, "session-1", "Living room")
        device.offer("asset-1", "Spring on the coast", "Season 1", 120.0, false, listOf(CastDeviceStandIn.TextTrack(1, "Svenska", "sv"), CastDeviceStandIn.TextTrack(2, "English", "en")))
        ShadowCastSessionManager.of(castContext.sessionManager).start(device)
        shadowOf(Looper.getMainLooper()).idleFor(ShadowCastSessionManager.CONNECTING)
        assertEquals(CastConnectionState.CONNECTED, provider.connectionState.value)
        assertFalse(runBlocking { provider.shouldShowCastMiniController.first() })

        // Load: the cast player, as the player swaps it in on connection, with the player's configuration from the graph.
        val configuration = KoinJavaComponent.get<PlayerConfigurationProvider>(PlayerConfigurationProvider::class.java)
        val playerConfig = configuration.getPlayerConfig(PlayerMode.NORMAL, false)
        val player = CastPlayer(
            castProvider = provider,
            config = playerConfig,
            clientConfig = configuration.getClientConfig(PlayerMode.NORMAL, screen, screen.resources.displayMetrics),
            authentication = configuration.getClientAuthentication(),
            refreshToken = null,
            lifecycle = screen.lifecycle,
            videoService = VideoServiceImpl(playerConfig, PlayerMode.NORMAL, screen.lifecycleScope),
            basePlaybackOptions = PlaybackOptions(),
        )
        runBlocking {
            player.loadVideo(VideoPlayback(Video("asset-1", "Spring on the coast", null, 120.0), StreamType.DASH, ""), PlaybackOptions())
        }
        idle()
        assertEquals("asset-1", device.assetId)
        assertTrue(player.isPlaying.value)
        assertEquals("asset-1", provider.castedVideo.value?.assetId)
        assertEquals(listOf("sv", "en"), provider.listener.subtitlesFlow.value.map { it.language })
        assertTrue(runBlocking { provider.shouldShowCastMiniController.first() })
        // The screen's mini controller shows while the device plays the casted video, and so does a program page's
        // opened then, with the title and subtitle the device reports.
        assertFalse(screen.miniController()!!.isHidden)
        val page = Robolectric.buildActivity(CdpActivity::class.java, CdpLauncher.createIntent(context, CdpLauncher.LaunchParams("movie-harbour"))).setup().get()
        idle()
        assertEquals(listOf("Spring on the coast", "Season 1"), PhoneScreens.texts(page.miniController()!!.requireView()))

        // Progress
        device.advance(30.0)
        idle()
        assertEquals(30000L, player.currentPosition.value)
        assertEquals(120000L, player.duration.value)

        // Track change
        player.setSubtitleTrack(LanguageTrack("en"))
        assertEquals(2L, device.activeTextTrackId)

        // End: the media finishes, then the session is ended.
        device.advance(90.0)
        idle()
        assertFalse(player.isPlaying.value)
        provider.endSession()
        idle()
        assertEquals(CastConnectionState.DISCONNECTED, provider.connectionState.value)
        assertNull(provider.currentSession)
        assertNull(provider.castedVideo.value)
        assertFalse(runBlocking { provider.shouldShowCastMiniController.first() })
    }
}
