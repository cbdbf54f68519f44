/*
 * Runs AdManager's ad session for a free video through a listener that logs each callback as a
 * short string, then compares the log with the expected order. Each test puts its own
 * remote-configuration defaults in place before the session starts, since the ad host is read from
 * there: the first test takes the app's XML defaults, and the second takes an address on port 1 of
 * the loopback host.
 */
package fi.welnevik.playback

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.velmenix.pulse.PulseAdError
import com.velmenix.pulse.PulsePauseAd
import com.velmenix.pulse.PulseVideoAd
import config.AppConfig
import fi.welnevik.R
import fi.welnevik.domain.ProductGroup
import fi.welnevik.domain.Video
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import se.tv4.tv4play.ui.mobile.PhoneScreens
import se.tv4.tv4play.ui.mobile.StandInServersTest

/**
 * The older player's ad session as DrmPlayer drives it, over the Pulse SDK stand-in and the ad stand-in at the Pulse
 * host the remote configuration names: the preroll plays, then content; paused content shows the pause ad; and when
 * the ad server can't be reached, content starts.
 */
@RunWith(RobolectricTestRunner::class)
class AdManagerTest : StandInServersTest() {
    /**
     * Callbacks in the order they came: the waits below poll this list, and the asserts compare it
     * whole.
     */
    private val events = mutableListOf<String>()

    /** A player that plays each ad through. */
    private val player = object : AdManager.AdPlaybackListener {
        override fun startAdBreak(duration: Int) { events += "break $duration s" }
        override fun startAdPlayback(ad: PulseVideoAd, index: Int, count: Int) {
            events += "ad ${ad.mediaFiles.single().uri.path}"
            // Start and finish are both reported inside this callback, so the session goes on with
            // no ad playback time to wait for.
            ad.adStarted(1f)
            ad.adFinished()
        }
        override fun startContentPlaybackFromAdSession() { events += "content" }
        override fun stopContentPlaybackFromAdSession() { events += "content over" }
        override fun showPauseAd(pulsePauseAd: PulsePauseAd) { events += "pause ad ${pulsePauseAd.resourceURI.path}" }
        override fun onAdPlaybackError(adObject: PulseVideoAd, adError: PulseAdError, cause: Throwable) { events += "ad failed" }
        override fun onAdSystemError(exception: Throwable) { events += "ad system error" }
    }

    private fun startSession(): AdManager {
        AppConfig.getInstance().features.velmenixEnabled = true
        // The feature flag is set before the manager is built; the session is created for video 7,
        // whose only product group is free with no login.
        val video = Video().apply { id = 7; productGroups = listOf(ProductGroup().apply { accessType = ProductGroup.FREE_NOLOGIN }) }
        return AdManager(PhoneScreens.host(), player, true).also { it.createAdSession(video) }
    }

    @Test
    fun thePrerollPlaysBeforeContentAndPausedContentShowsThePauseAd() {
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(R.xml.remote_config_defaults)
        val ads = startSession()
        PhoneScreens.idleUntil("content") { "content" in events }
        ads.pauseSession()
        // Break, ad and content make three entries, so a fourth can only be the pause ad shown
        // after pauseSession.
        PhoneScreens.idleUntil("the pause ad") { events.size == 4 }
        ads.contentFinished()
        assertEquals(listOf("break 4 s", "ad /media/trailer/manifest.mpd", "content", "pause ad /image", "content over"), events)
    }

    @Test
    fun contentStartsWhenTheAdServerFails() {
        // Port 1 on the loopback host gives the session an ad host it cannot reach, so only the
        // system error and then content are expected.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf<String, Any>("player_ads_host" to "http://127.0.0.1:1"))
        startSession()
        PhoneScreens.idleUntil("content") { "content" in events }
        assertEquals(listOf("ad system error", "content"), events)
    }
}
