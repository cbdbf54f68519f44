package se.tv4.tv4play.ui.tv.channels

import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import se.tv4.tv4play.ui.mobile.PhoneScreens
import se.tv4.tv4play.ui.mobile.PhoneScreens.idleUntil
import se.tv4.tv4play.ui.mobile.PhoneScreens.texts
import se.tv4.tv4play.ui.mobile.StandInServersTest

/**
 * A channel's tableau, started with the "channel_id" extra a channel card of the hub passes, under the app's
 * own graph and the stand-in servers: the day's programmes in order, the dates row, and the focused
 * programme in the detail pane.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
class TvChannelTableauActivityTest : StandInServersTest() {
    @Test
    fun tableauShowsTheChannelsProgrammes() {
        val app = RuntimeEnvironment.getApplication()
        PhoneScreens.startup()
        PhoneScreens.television()

        val intent = Intent(app, TvChannelTableauActivity::class.java).putExtra("channel_id", "channel-one")
        val tableau = Robolectric.buildActivity(TvChannelTableauActivity::class.java, intent).setup().get()

        val programmes = listOf("Morning News", "Valley Nights", "The Quiet Harbour")
        idleUntil("programmes") { texts(tableau.binding.recyclerView).containsAll(programmes) }
        val shown = texts(tableau.binding.recyclerView).filter { it in programmes }
        assertTrue("in airing order: $shown", shown == programmes)
        assertEquals("dates row: two days back to a week ahead", 10, tableau.binding.datesList.adapter!!.itemCount)
        idleUntil("detail pane") { tableau.binding.epgTitle.text.toString() in programmes }
    }
}
