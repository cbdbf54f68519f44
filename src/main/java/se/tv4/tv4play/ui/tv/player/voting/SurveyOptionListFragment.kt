/*
 * Shows a survey poll's title, subtitle and vote-confirmation button on TV, and redraws them
 * whenever the view model emits an option-selection event. onCreateView inflates the binding
 * before onViewCreated starts observing, so updateUi always has a binding to write into. Pressing
 * the button hands the selected option back to the view model through confirmVote, which starts
 * the vote request.
 */
package se.tv4.tv4play.ui.tv.player.voting

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import fi.welnevik.R
import org.koin.androidx.viewmodel.ext.android.viewModel
import se.tv4.tv4play.domain.model.content.poll.SurveyPoll
import se.tv4.tv4play.domain.model.content.poll.SurveyPollOption
import se.tv4.tv4play.domain.model.content.poll.SurveyPollOptionWithResults
import se.tv4.tv4play.services.poll.PollUiEvent
import se.tv4.tv4playtab.databinding.FragmentTvSurveyOptionListBinding

class SurveyOptionListFragment : Fragment() {

    /**
     * Resolved through Koin's viewModel delegate; internal so the companion's confirmVote can
     * reach it.
     */
    internal val viewModel: SurveyOptionListViewModel by viewModel()

    internal lateinit var binding: FragmentTvSurveyOptionListBinding

    companion object {
        internal fun confirmVote(
            option: SurveyPollOption?,
            fragment: SurveyOptionListFragment,
            survey: SurveyPoll,
        ) {
            // A null option, meaning nothing is selected yet, sends no request.
            if (option != null) {
                fragment.viewModel.confirmVoteToSurveyOption(
                    pollId = survey.id,
                    optionId = option.id,
                )
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = FragmentTvSurveyOptionListBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        // Tied to the view lifecycle, so updates stop once the view is destroyed; events other
        // than option selection are ignored.
        viewModel.uiEvents.observe(viewLifecycleOwner) { event ->
            when (event) {
                is PollUiEvent.SelectSurveyPollOption -> {
                    updateUi(
                        survey = event.poll,
                        selectedOption = event.selectedOption,
                    )
                }
                else -> {}
            }
        }
    }

    private fun updateUi(
        survey: SurveyPoll,
        selectedOption: SurveyPollOption?,
    ) {
        binding.apply {
            title.text = survey.title
            subtitle.text = survey.subtitle
            // The option the user already voted on, if any.
            val votedOption = survey.options.firstOrNull { it is SurveyPollOptionWithResults && it.hasUserVoted }

            confirmVoteButton.apply {
                // Disabled until an option is selected, so a click always carries a non-null
                // option.
                isEnabled = (selectedOption != null)
                // Activated only when the selection matches the earlier vote, e.g. voted "a" and
                // selected "a" is true, but selected "b" is false; a null selection makes let
                // return null, which is not true.
                isActivated = selectedOption?.let {
                    (votedOption != null) &&
                            (selectedOption.id == votedOption.id)
                } == true
                // The listener is replaced on every update and captures this update's survey and
                // selection.
                setOnClickListener {
                    confirmVote(
                        option = selectedOption,
                        fragment = this@SurveyOptionListFragment,
                        survey = survey
                    )
                }
            }
            // No voted option means no earlier vote, so the first-time label is shown.
            confirmVoteButtonText.setText(
                if (votedOption == null) {
                    R.string.vote_button_first_time_vote
                } else {
                    R.string.vote_button
                }
            )
        }
    }
}
