package se.tv4.tv4play.ui.mobile.sports

import android.view.View
import fi.welnevik.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import se.tv4.tv4play.ui.mobile.PhoneScreens
import se.tv4.tv4play.ui.mobile.StandInServersTest
import se.tv4.tv4play.ui.mobile.page.StartPage

/** The sport tab of the phone shell shows the sport page's panels and their events from the gateway, or the sports tableau. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-port-mdpi") // the phone the start command shows
class SportsPageTest : StandInServersTest() {
    @Test
    fun sportTabShowsTheSportPagesEvents() {
        val (activity, sports) = StartPage.openTab(R.id.sports_page, SportsFragment::class.java)
        PhoneScreens.idleUntil("the sport events", onTimeout = { PhoneScreens.texts(sports.requireView()).toString() }) {
            PhoneScreens.texts(sports.requireView()).containsAll(listOf("Upcoming sport", "City Cup Final", "Lake Relay"))
        }

        // The toolbar's switch: "TV guide" shows the tableau with its days and today's events (the stand-in's cup
        // final, with its sport and league), "Sport" the sport page again.
        activity.findViewById<View>(R.id.radio_two).performClick()
        PhoneScreens.idleUntil("the tableau", onTimeout = { PhoneScreens.texts(sports.requireView()).toString() }) {
            sports.childFragmentManager.findFragmentById(R.id.fragment_container) is SportsTableauFragment &&
                PhoneScreens.texts(sports.requireView()).containsAll(listOf("Yesterday", "Today", "Tomorrow", "City Cup Final", "Football · City Cup"))
        }
        activity.findViewById<View>(R.id.radio_one).performClick()
        PhoneScreens.idleUntil("the sport page", onTimeout = { PhoneScreens.texts(sports.requireView()).toString() }) {
            PhoneScreens.texts(sports.requireView()).contains("Upcoming sport")
        }
    }
}
