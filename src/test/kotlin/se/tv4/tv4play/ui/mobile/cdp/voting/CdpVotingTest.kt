package se.tv4.tv4play.ui.mobile.cdp.voting

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import fi.welnevik.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.RuntimeEnvironment
import se.tv4.tv4play.domain.model.content.poll.ActiveContestant
import se.tv4.tv4play.domain.model.content.poll.EliminationPoll
import se.tv4.tv4play.services.poll.PollService
import se.tv4.tv4play.ui.mobile.PhoneScreens
import se.tv4.tv4play.ui.mobile.PhoneScreens.idleUntil
import se.tv4.tv4play.ui.mobile.StandInServersTest
import se.tv4.tv4play.ui.mobile.cdp.CdpActivity
import se.tv4.tv4play.ui.mobile.cdp.CdpLauncher

/**
 * The program page of a program with a poll (gateway and vote stand-ins, the app's graph) opens on its Vote tab
 * with the poll and its contestants; tapping a contestant opens the voting sheet from the page, and the vote
 * confirmed there is counted on the contestant and answered with the vote-counted sheet.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-port-mdpi") // the phone the start command shows
class CdpVotingTest : StandInServersTest() {
    private fun fragments(manager: FragmentManager): List<Fragment> =
        manager.fragments.flatMap { listOf(it) + fragments(it.childFragmentManager) }

    @Test
    fun theProgramPageShowsThePollAndCountsAVotePlacedThroughIt() {
        PhoneScreens.startup()
        PhoneScreens.register("page-voter@example.com")
        PhoneScreens.signIn("page-voter@example.com")
        val app = RuntimeEnvironment.getApplication()
        val cdp = Robolectric.buildActivity(CdpActivity::class.java, CdpLauncher.createIntent(app, CdpLauncher.LaunchParams("series-kitchen"))).setup().get()
        idleUntil("the poll on the program page", onTimeout = { PhoneScreens.texts(cdp.window.decorView).toString() }) {
            PhoneScreens.texts(cdp.window.decorView).containsAll(listOf("Vote", "Who stays in the kitchen?", "Anna"))
        }

        val contestant = PhoneScreens.findText(cdp.window.decorView, "Anna")!!.parent as View
        contestant.findViewById<View>(R.id.contestant_image_container).performClick()
        idleUntil("the voting sheet") {
            fragments(cdp.supportFragmentManager).filterIsInstance<EliminationVotingFragment>().firstOrNull()
                ?.view?.findViewById<View>(R.id.add_vote_button)?.hasOnClickListeners() == true
        }
        val sheet = fragments(cdp.supportFragmentManager).filterIsInstance<EliminationVotingFragment>().single()
        sheet.requireView().findViewById<View>(R.id.add_vote_button).performClick()
        PhoneScreens.settle(100)
        // The sheet's buttons say what they do.
        assertEquals(listOf("Vote", "Cancel"), listOf(R.id.confirm_vote_button, R.id.cancel_vote_button).map { sheet.requireView().findViewById<TextView>(it).text.toString() })
        sheet.requireView().findViewById<View>(R.id.confirm_vote_button).performClick()
        idleUntil("the vote-counted sheet with the contestant's thank-you") {
            fragments(cdp.supportFragmentManager).filterIsInstance<EliminationSuccessFragment>().firstOrNull()?.view
                ?.let { PhoneScreens.texts(it).containsAll(listOf("Thanks!", "Your vote for Anna is in.", "Anna Berg")) } == true
        }
        // The thank-you stands in the sheet under the contestant's ring, not pushed out of it.
        PhoneScreens.settle(100)
        val thanks = fragments(cdp.supportFragmentManager).filterIsInstance<EliminationSuccessFragment>().single().requireView()
        assertTrue(PhoneScreens.findText(thanks, "Thanks!")!!.height > 0)

        val poll = GlobalContext.get().get<PollService>().getState().polls.filterIsInstance<EliminationPoll>().single()
        assertEquals(1, (poll.options.single { it.id == "opt-anna" }.contestant as ActiveContestant).numberOfVotes)
    }
}
