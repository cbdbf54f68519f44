package se.tv4.tv4play.ui.mobile.contextmenu

import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import fi.welnevik.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import se.tv4.nordicplayer.state.PlaybackState
import se.tv4.nordicplayer.video.StreamType
import se.tv4.nordicplayer.view.NordicPlayerView
import se.tv4.tv4play.ui.mobile.PhoneScreens
import se.tv4.tv4play.ui.mobile.PhoneScreens.find
import se.tv4.tv4play.ui.mobile.PhoneScreens.findText
import se.tv4.tv4play.ui.mobile.PhoneScreens.idleUntil
import se.tv4.tv4play.ui.mobile.PhoneScreens.texts
import se.tv4.tv4play.ui.mobile.StandInServersTest
import se.tv4.tv4play.ui.mobile.main.BottomNavigationActivity
import se.tv4.tv4play.ui.mobile.page.ContentPageFragment
import se.tv4.tv4play.ui.mobile.player.PlayerActivity

/**
 * Continue watching on the phone (the app's graph and stand-ins): a movie the signed-in viewer played is reported by
 * the player's progress tracking, shows in the start page's continue-watching panel, and its card's menu removes it.
 */
@RunWith(RobolectricTestRunner::class)
class ContinueWatchingMenuTest : StandInServersTest() {
    /** The start page's continue-watching panel, while it shows. */
    private fun continueWatching(page: Fragment): ViewGroup? =
        page.view?.let { findText(it, "Continue watching") }?.parent as? ViewGroup

    @Test
    fun aPlayedMovieIsRemovedFromContinueWatching() {
        // The player and the shell bind the RENO service.
        PhoneScreens.playerPlatform()
        PhoneScreens.register("watcher@example.com")
        PhoneScreens.signIn("watcher@example.com")

        // The program page's play button opens the player; leaving it once it plays ends the tracked session.
        val player = Robolectric.buildActivity(PlayerActivity::class.java, PhoneScreens.playerIntent(PlayerActivity::class.java, "movie-harbour")).setup()
        idleUntil("playing") {
            find(player.get().window.decorView, NordicPlayerView::class.java)?.player?.playbackState?.value == PlaybackState.PLAYING
        }
        // A signed-in viewer's player asks for HLS, and plays the stand-in's HLS stream.
        assertEquals(StreamType.HLS, find(player.get().window.decorView, NordicPlayerView::class.java)?.player?.playVideo?.value?.videoPlayback?.streamType)
        player.pause().stop()
        PhoneScreens.settle(1_000)

        val shell = Robolectric.buildActivity(BottomNavigationActivity::class.java).setup().get()
        val host = shell.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        val page = host.childFragmentManager.primaryNavigationFragment as ContentPageFragment
        idleUntil("the movie in continue watching") { continueWatching(page)?.let { "The Quiet Harbour" in texts(it) } == true }

        continueWatching(page)!!.findViewById<View>(R.id.more_button).performClick()
        idleUntil("the card's menu") {
            (host.childFragmentManager.findFragmentByTag("ContextMenuFragment")?.view)?.let { findText(it, "Remove from Continue watching") } != null
        }
        // The sheet looks up what its options act on before they act.
        PhoneScreens.settle(1_500)
        val menu = host.childFragmentManager.findFragmentByTag("ContextMenuFragment")!!.requireView()
        var row: View? = findText(menu, "Remove from Continue watching")
        while (row != null && !row.hasOnClickListeners()) row = row.parent as? View
        row!!.performClick()

        idleUntil("the panel to go") { continueWatching(page) == null }
        assertTrue(texts(page.requireView()).contains("Popular now"))
    }
}
