/*
 * Each test resolves PollService from the Koin graph. Polls are loaded first, then selectPoll and
 * selectOption act on them. observeState().value is only the current state, so results that arrive
 * later are waited for by awaitState. The last two tests bind a survey from the episode's polls to
 * the TV widgets: PollListAdapter's cell and SurveyResultListFragment's list.
 */
package se.tv4.tv4play.services.poll.impl

import android.content.Context
import android.os.Looper
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import fi.welnevik.R
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import se.tv4.tv4play.domain.model.content.misc.ImageImpl
import se.tv4.tv4play.domain.model.content.poll.SurveyPoll
import se.tv4.tv4play.domain.model.content.poll.SurveyPollImages
import se.tv4.tv4play.domain.model.content.poll.SurveyPollOptionWithResults
import se.tv4.tv4play.services.account.impl.AuthServiceImplTest
import se.tv4.tv4play.services.poll.PollService
import se.tv4.tv4play.services.poll.PollUiEvent
import se.tv4.tv4play.services.util.RequestState
import se.tv4.tv4play.ui.mobile.StandInServersTest
import se.tv4.tv4play.ui.tv.player.voting.PollListAdapter
import se.tv4.tv4play.ui.tv.player.voting.SurveyOptionListViewModel
import se.tv4.tv4play.ui.tv.player.voting.SurveyResultListFragment

/**
 * The poll service's own branches, through the poll service and view models of the graph MtvApplication starts:
 * the login prompt its option choice gives a guest, and a survey answer coming back with its results; and the TV
 * sidebar's poll cell and survey result list over the survey it gives. (An elimination vote cast and counted is
 * EliminationVotingFragmentTest's path.)
 */
@RunWith(RobolectricTestRunner::class)
class PollServiceImplTest : StandInServersTest() {
    private val koin get() = GlobalContext.get()

    /**
     * The selection comes only after the program's first emission succeeds; otherwise the
     * assertion message shows the state received.
     */
    private fun PollService.loadKitchenPolls() = runBlocking {
        val first = observeProgramPolls("series-kitchen").first()
        assertTrue("$first", first is RequestState.Success)
        selectPoll("poll-kitchen")
    }

    /**
     * The stdlib check throws IllegalStateException with the last state once 10 seconds pass; each
     * round idles the main looper so posted updates reach the state.
     */
    private fun PollService.awaitState(what: String, check: (PollUiEvent) -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!check(observeState().value)) {
            check(System.currentTimeMillis() < deadline) { "no $what, last ${observeState().value}" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun aGuestIsAskedToLogInInsteadOfVoting() {
        val service = koin.get<PollService>()
        service.loadKitchenPolls()

        service.selectOption("poll-kitchen", "opt-leo")

        // The cast follows selectOption directly with no waiting, so the login prompt must already
        // be the current state when it returns.
        val prompt = service.observeState().value as PollUiEvent.LoginToVoteOnEliminationPoll
        assertEquals("Leo Sand", prompt.contestant.name)
    }

    @Test
    fun answersASurveyFromTheSidebarAndGetsItsResults() = runBlocking {
        // The user is signed in before the service is resolved, unlike the guest test above.
        AuthServiceImplTest.signIn("survey-voter@example.com")
        val service = koin.get<PollService>()
        // The episode's polls, as the player monitors them.
        assertTrue(service.observeVideoAssetPolls("ep-valley-1-1").first() is RequestState.Success)
        service.selectPoll("poll-valley")
        service.selectOption("poll-valley", "opt-baker")

        // The answer is confirmed through the view model, and the outcome is then awaited on the
        // service resolved above.
        koin.get<SurveyOptionListViewModel>().confirmVoteToSurveyOption("poll-valley", "opt-baker")
        service.awaitState("survey vote success") { it is PollUiEvent.SurveyVoteSuccess }

        // The poll shows its results, so the answer comes back with each option's share.
        val success = service.observeState().value as PollUiEvent.SurveyVoteSuccess
        val baker = success.poll.options.first { it.id == "opt-baker" } as SurveyPollOptionWithResults
        // Percentages are whole numbers; opt-baker must be at 100.
        assertEquals(100, baker.percentage)
    }

    @Test
    fun aSurveyPollsCellShowsItsImage() {
        val service = koin.get<PollService>()
        val valley = runBlocking { (service.observeVideoAssetPolls("ep-valley-1-1").first() as RequestState.Success).data.polls.first() as SurveyPoll }
        val adapter = PollListAdapter {}
        // The copy replaces only the image, so the cell has an image URL to load.
        adapter.submitList(listOf(valley.copy(image = SurveyPollImages(ImageImpl("http://127.0.0.1:18089/image/valley.png")))))
        // The theme wrapper lets the layout resolve the app theme's attributes; 0 is the view type
        // requested.
        val holder = adapter.onCreateViewHolder(FrameLayout(ContextThemeWrapper(koin.get<Context>(), R.style.AppTheme)), 0)

        adapter.onBindViewHolder(holder, 0)

        assertEquals(View.VISIBLE, holder.binding.image.visibility)
    }

    @Test
    fun anOpenSurveysResultListListsItsOptions() {
        val service = koin.get<PollService>()
        val valley = runBlocking { (service.observeVideoAssetPolls("ep-valley-1-1").first() as RequestState.Success).data.polls.first() as SurveyPoll }
        // Precondition: the list below is checked for an open survey.
        assertTrue(valley.isVotingOpen)
        val fragment = SurveyResultListFragment()
        // onCreateView is called directly, without a fragment manager or parent container.
        val view = fragment.onCreateView(LayoutInflater.from(ContextThemeWrapper(koin.get<Context>(), R.style.AppTheme)), null, null)

        fragment.bindPoll(valley, valley.options.first())

        // A missing adapter gives null, which fails the comparison with the option count.
        assertEquals(valley.options.size, view.findViewById<RecyclerView>(R.id.result_list).adapter?.itemCount)
    }
}
