package se.tv4.tv4play.ui.mobile.channels

import android.view.View
import androidx.navigation.fragment.NavHostFragment
import fi.welnevik.R
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import se.tv4.tv4play.ui.common.channels.ChannelSelectedEpgContentFragment
import se.tv4.tv4play.ui.mobile.PhoneScreens
import se.tv4.tv4play.ui.mobile.main.BottomNavigationActivity
import se.tv4.tv4play.ui.mobile.page.StartPage

/**
 * The channels tab of the phone shell: its page lists the channels with what they show now and
 * next, and the toolbar's TV guide switch opens the channel tableau, which lists a channel's
 * programmes for the day (the first channel until another is picked); a programme tapped there
 * opens its details.
 */
@RunWith(RobolectricTestRunner::class)
class ChannelsPageTest {

    @After
    fun tearDown() = PhoneScreens.tearDown()

    @Test
    fun channelsTabListsTheChannelsAndTheTvGuideTheDaysProgrammes() {
        PhoneScreens.startup()
        StartPage.bindReno()
        val activity = Robolectric.buildActivity(BottomNavigationActivity::class.java).setup().get()

        activity.findViewById<View>(R.id.channels_page).performClick()
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        PhoneScreens.idleUntil("the channels_page tab") { host.childFragmentManager.primaryNavigationFragment is ChannelsFragment }
        val channels = host.childFragmentManager.primaryNavigationFragment as ChannelsFragment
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
    }

    @Test
    fun tvGuideProgrammeOpensItsDetails() {
        PhoneScreens.startup()
        StartPage.bindReno()
        val activity = Robolectric.buildActivity(BottomNavigationActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.channels_page).performClick()
        PhoneScreens.idleUntil("the TV guide switch") { activity.findViewById<View>(R.id.radio_two)?.isShown == true }
        activity.findViewById<View>(R.id.radio_two).performClick()
        PhoneScreens.idleUntil("the day's programmes") {
            PhoneScreens.fragments(activity.supportFragmentManager).filterIsInstance<ChannelsTableauFragment>()
                .any { it.view?.let { view -> PhoneScreens.findText(view, "Morning News") } != null }
        }
        val tableau = PhoneScreens.fragments(activity.supportFragmentManager).filterIsInstance<ChannelsTableauFragment>().single()

        StartPage.tap(PhoneScreens.findText(tableau.requireView(), "Morning News")!!)
        // The programme's sheet shows its details in its content fragment.
        PhoneScreens.idleUntil("the programme's details") {
            PhoneScreens.fragments(activity.supportFragmentManager).filterIsInstance<ChannelMoreInfoFragmentMobile>().isNotEmpty() &&
                PhoneScreens.fragments(activity.supportFragmentManager).filterIsInstance<ChannelSelectedEpgContentFragment>()
                    .any { it.view?.let { view -> "Morning News" in PhoneScreens.texts(view) } == true }
        }
    }

    companion object {
        @JvmStatic
        @BeforeClass
        fun startStandIns() = PhoneScreens.startServers()

        @JvmStatic
        @AfterClass
        fun stopStandIns() = PhoneScreens.stopServers()
    }
}
