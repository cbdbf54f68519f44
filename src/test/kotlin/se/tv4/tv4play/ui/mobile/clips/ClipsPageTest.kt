package se.tv4.tv4play.ui.mobile.clips

import android.view.View
import fi.welnevik.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import se.tv4.tv4play.ui.mobile.PhoneScreens
import se.tv4.tv4play.ui.mobile.StandInServersTest
import se.tv4.tv4play.ui.mobile.discover.entry.DiscoverEntryFragment
import se.tv4.tv4play.ui.mobile.player.PlayerActivity
import se.tv4.tv4play.ui.mobile.page.StartPage

/**
 * The clips page as a person reaches it: the categories tab, then the gateway's clips category, which opens the
 * clips page with its page buttons and the selected clip page's panels with their clips; a clip plays above its details.
 */
@RunWith(RobolectricTestRunner::class)
class ClipsPageTest : StandInServersTest() {
    @Test
    fun clipsCategoryOpensTheClipsPageWithItsClips() {
        val (activity, entry) = StartPage.openTab(R.id.discover_entry, DiscoverEntryFragment::class.java)
        PhoneScreens.idleUntil("the clips category", onTimeout = { PhoneScreens.texts(entry.requireView()).toString() }) {
            PhoneScreens.findText(entry.requireView(), "Clips") != null
        }

        StartPage.tap(PhoneScreens.findText(entry.requireView(), "Clips")!!)
        PhoneScreens.idleUntil("the clips fragment") { StartPage.shown(activity) is ClipsFragment }
        val clips = StartPage.shown(activity) as ClipsFragment
        PhoneScreens.idleUntil("the clips", onTimeout = { PhoneScreens.texts(clips.requireView()).toString() }) {
            PhoneScreens.texts(clips.requireView()).containsAll(listOf("News", "Making The Quiet Harbour"))
        }

        // A clip plays in a 16:9 frame under the toolbar, with its details below it.
        StartPage.tap(PhoneScreens.findText(clips.requireView(), "Making The Quiet Harbour")!!)
        val player = StartPage.next(activity, PlayerActivity::class.java)
        PhoneScreens.idleUntil("the clip's details", onTimeout = { PhoneScreens.texts(player.window.decorView).toString() }) {
            PhoneScreens.texts(player.window.decorView).containsAll(listOf("The Quiet Harbour", "Making The Quiet Harbour"))
        }
        val frame = player.findViewById<View>(R.id.compose_player_view)
        assertEquals(frame.width * 9 / 16f, frame.height.toFloat(), 1f)
        assertTrue(player.findViewById<View>(R.id.coordinator_layout).height > 0)
    }
}
