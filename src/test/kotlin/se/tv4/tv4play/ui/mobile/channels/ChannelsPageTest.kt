package se.tv4.tv4play.ui.mobile.channels

import android.view.View
import fi.welnevik.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import se.tv4.tv4play.ui.common.channels.ChannelSelectedEpgContentFragment
import se.tv4.tv4play.ui.mobile.PhoneScreens
import se.tv4.tv4play.ui.mobile.StandInServersTest
import se.tv4.tv4play.ui.mobile.cdp.CdpActivity
import se.tv4.tv4play.ui.mobile.page.StartPage

/**
 * The channels tab of the phone shell: its page lists the channels with what they show now and
 * next, and the toolbar's TV guide switch opens the channel tableau, which lists a channel's
 * programmes for the day (the first channel until another is picked); a programme tapped there
 * opens its details.
 */
@RunWith(RobolectricTestRunner::class)
class ChannelsPageTest : StandInServersTest() {
    @Test
    fun channelsTabListsTheChannelsAndTheTvGuideTheDaysProgrammes() {
        val (activity, channels) = StartPage.openTab(R.id.channels_page, ChannelsFragment::class.java)
        PhoneScreens.idleUntil("the channel cards", onTimeout = { PhoneScreens.texts(channels.requireView()).toString() }) {
            PhoneScreens.texts(channels.requireView()).containsAll(listOf("Channel One", "Morning News"))
        }

        activity.findViewById<View>(R.id.radio_two).performClick()
        PhoneScreens.idleUntil("the tableau", onTimeout = { PhoneScreens.texts(channels.requireView()).toString() }) {
            channels.childFragmentManager.findFragmentById(R.id.fragment_container) is ChannelsTableauFragment
        }
        val tableau = channels.childFragmentManager.findFragmentById(R.id.fragment_container) as ChannelsTableauFragment
        PhoneScreens.idleUntil("the day's programmes", onTimeout = { PhoneScreens.texts(tableau.requireView()).toString() }) {
            PhoneScreens.texts(tableau.requireView()).containsAll(listOf("06:00", "Morning News", "Valley Nights"))
        }
        // The picker holds the gateway's two channels.
        assertEquals(2, tableau.binding!!.channelSelectorRecycler.adapter!!.itemCount)
        assertTrue(PhoneScreens.texts(tableau.requireView()).contains(activity.getString(R.string.time__today)))

        StartPage.tap(PhoneScreens.findText(tableau.requireView(), "Valley Nights")!!)
        // The programme's sheet shows its details in its content fragment, with the episode's tags.
        PhoneScreens.idleUntil("the programme's details") {
            PhoneScreens.fragments(activity.supportFragmentManager).filterIsInstance<ChannelMoreInfoFragmentMobile>().isNotEmpty() &&
                PhoneScreens.fragments(activity.supportFragmentManager).filterIsInstance<ChannelSelectedEpgContentFragment>()
                    .any { it.view?.let { view -> "Season 1, Episode 1" in PhoneScreens.texts(view) } == true }
        }
    }

    @Test
    fun aProgrammesContentPageButtonOpensItsSeriesPage() {
        val (activity, channels) = StartPage.openTab(R.id.channels_page, ChannelsFragment::class.java)
        PhoneScreens.idleUntil("the channel cards") { PhoneScreens.texts(channels.requireView()).contains("Channel One") }
        activity.findViewById<View>(R.id.radio_two).performClick()
        PhoneScreens.idleUntil("the tableau") {
            channels.childFragmentManager.findFragmentById(R.id.fragment_container) is ChannelsTableauFragment
        }
        val tableau = channels.childFragmentManager.findFragmentById(R.id.fragment_container) as ChannelsTableauFragment
        PhoneScreens.idleUntil("the day's programmes") { PhoneScreens.texts(tableau.requireView()).contains("Valley Nights") }
        StartPage.tap(PhoneScreens.findText(tableau.requireView(), "Valley Nights")!!)
        var button: View? = null
        PhoneScreens.idleUntil("the content-page button") {
            button = PhoneScreens.fragments(activity.supportFragmentManager).filterIsInstance<ChannelSelectedEpgContentFragment>()
                .mapNotNull { it.view?.findViewById<View>(R.id.cdp_button) }.firstOrNull { it.isShown }
            button != null
        }
        while (shadowOf(activity).nextStartedActivity != null) Unit

        // The episode's content-page button opens its series' page, not the player.
        button!!.performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(CdpActivity::class.java.name, started.component!!.className)
    }
}
