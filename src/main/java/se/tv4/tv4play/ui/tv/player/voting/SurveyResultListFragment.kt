/*
 * Shows a survey poll's title, subtitles and option list in the TV player, using view models
 * shared with the activity. onViewCreated sends each poll state emission to
 * SurveyResultEventHandler and each showResults value to bindShowResults, then adds a
 * VoteAutomaticOpenSwitchFragment child. bindPoll picks which views are visible from the poll's
 * state, fills a new adapter and wires the close button and the last row's down key to refresh the
 * polls. The binding is set in onCreateView and read with !!, so bindPoll must only run while the
 * view exists.
 */
package se.tv4.tv4play.ui.tv.player.voting

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.commit
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import se.tv4.tv4play.domain.model.content.poll.SurveyPoll
import se.tv4.tv4play.domain.model.content.poll.SurveyPollOption
import se.tv4.tv4play.domain.model.content.poll.SurveyPollOptionWithResults
import se.tv4.tv4play.ui.common.widgets.view.hide
import se.tv4.tv4play.ui.common.widgets.view.show
import se.tv4.tv4playtab.databinding.FragmentTvSurveyResultListBinding

class SurveyResultListFragment : Fragment() {
    /**
     * Scoped to the activity, so sibling fragments see the same instances.
     */
    internal val surveyResultViewModel: SurveyResultListViewModel by sharedViewModel()
    internal val playerPollViewModel: PlayerPollViewModel by sharedViewModel()
    /**
     * Never cleared here; every read uses !!.
     */
    private var binding: FragmentTvSurveyResultListBinding? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = FragmentTvSurveyResultListBinding.inflate(inflater, container, false)
        .also { binding = it }.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        with(surveyResultViewModel) {
            // A new handler, given this fragment and 0, is built for every emission.
            pollLiveData.observe(viewLifecycleOwner) { SurveyResultEventHandler(this@SurveyResultListFragment, 0).invoke(it) }
            showResults.observe(viewLifecycleOwner, ::bindShowResults)
        }
        // The child fragment gets this id so that moving focus down from the switch lands on the
        // result list.
        val nextViewId = binding!!.resultList.id
        // The check avoids adding a second switch fragment when the child fragment manager has
        // already restored one after the view is recreated.
        if (childFragmentManager.findFragmentById(binding!!.switchFragment.id) == null) childFragmentManager.commit {
            add(
                binding!!.switchFragment.id,
                VoteAutomaticOpenSwitchFragment().apply {
                    arguments = Bundle().apply { putInt("NEXT_VIEW_WHEN_FOCUS_DOWN", nextViewId) }
                }
            )
        }
    }

    internal fun bindPoll(poll: SurveyPoll, selectedOption: SurveyPollOption?) {
        when {
            // Branches are tried in order, so an open poll takes this branch even if it is also
            // complete without results.
            poll.isVotingOpen -> {
                binding!!.resultTitle.text = poll.resultTitle
                binding!!.resultSubtitle.text = poll.resultSubtitle
                binding!!.imageTitleContainer.show()
                binding!!.resultList.show()
                binding!!.subtitle.hide()
            }

            poll.isCompleteWithoutResults -> {
                binding!!.resultTitle.text = poll.inactiveTitle
                binding!!.resultSubtitle.text = poll.inactiveSubtitle
                binding!!.imageTitleContainer.show()
                binding!!.resultList.show()
                binding!!.subtitle.hide()
            }

            else -> {
                // Only this branch hides the list and the switch fragment.
                binding!!.imageTitleContainer.hide()
                binding!!.resultList.hide()
                binding!!.resultTitle.show()
                binding!!.resultSubtitle.show()

                binding!!.subtitle.show()
                binding!!.switchFragment.hide()
            }
        }
        // Every branch lists the options, each marked when it is the selected one
        val showResults = poll.showResults
        // A new adapter is built on each call, so earlier list state is dropped.
        val adapter = SurveyOptionResultListAdapter(showResults)
        binding!!.resultList.adapter = adapter

        // With results shown, the options are listed from most to fewest votes
        val options = if (showResults) {
            // Options without results count as 0 and go last, and equal values keep their original
            // order: percentages 20, 50, 30 become 50, 30, 20.
            poll.options.sortedByDescending { (it as? SurveyPollOptionWithResults)?.percentage ?: 0 }
        } else {
            poll.options
        }

        // Options are matched by id, so a null selectedOption marks no row.
        adapter.submitList(
            options.map { option ->
                SurveyOptionResultListAdapter.SurveyPollOptionResultItem(
                    option,
                    option.id == selectedOption?.id
                )
            }
        )
        // This shows the list again even after the last branch above hid it.
        if (poll.hasResultVotes) {
            binding!!.resultList.show()
        }
        // Only the first two branches leave the container visible, so the image and header texts
        // are filled in just for them.
        if (binding!!.imageTitleContainer.isVisible) {
            binding!!.imageGradient.show()
            binding!!.image.show()
            binding!!.title.text = poll.title
            binding!!.subtitle.text = poll.subtitle
        }

        binding!!.closeButtonIcon.setColorFilter(Color.WHITE)
        binding!!.closeResultsButton.setOnClickListener {
            playerPollViewModel.pollService.refreshPolls()
        }
        // The lambda always returns null and only adds a side effect. For example, with 3 items,
        // lastPosition is 2, and a down key press on that row refreshes the polls, like the close
        // button does.
        binding!!.resultList.onInterceptFocusSearch = { _, direction, _, _, _ ->
            val list = binding!!.resultList
            val focusedRow = list.focusedChild
            val lastPosition = (list.adapter?.itemCount ?: 0) - 1
            if (direction == View.FOCUS_DOWN && focusedRow != null &&
                list.getChildAdapterPosition(focusedRow) == lastPosition
            ) {
                playerPollViewModel.pollService.refreshPolls()
            }
            null
        }
    }

    private fun bindShowResults(showResults: Boolean?) {
        // A null value is ignored. False changes nothing. True redraws every row of the current
        // adapter.
        if (showResults == null) return
        if (showResults) {
            binding!!.resultList.adapter?.notifyDataSetChanged()
        }
    }
}
