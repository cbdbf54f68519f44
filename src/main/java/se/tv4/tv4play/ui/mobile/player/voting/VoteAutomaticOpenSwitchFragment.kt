/*
 * Shows a switch that sets whether voting opens automatically, plus a close button, inside a
 * voting screen. In onAttach, which runs before onViewCreated, it checks the parent fragment. Only
 * under VoteContestantsFragment or VoteNotRunningFragment does it link the switch to the shared
 * VotingViewModel's preference and toggle call. Under any other parent it hides the label, switch
 * and divider. The close button always goes through the activity's back dispatcher.
 */
package se.tv4.tv4play.ui.mobile.player.voting

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import se.tv4.tv4play.ui.common.voting.VotingViewModel
import se.tv4.tv4play.ui.common.widgets.view.hide
import se.tv4.tv4playtab.databinding.FragmentVoteAutomaticOpenSwitchBinding

/**
 * Fragment for managing the vote automatic open switch state.
 *
 * Manages the visibility of the automatic open UI elements based on fragment context.
 */
class VoteAutomaticOpenSwitchFragment : Fragment() {

    private var binding: FragmentVoteAutomaticOpenSwitchBinding? = null
    internal val viewModel: VotingViewModel by sharedViewModel()
    private var automaticOpenAvailable = true

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Decided again on each attach. With no parent fragment, or any other parent type, the
        // result is false.
        automaticOpenAvailable = when (parentFragment) {
            is VoteContestantsFragment, is VoteNotRunningFragment -> true
            else -> false
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding = FragmentVoteAutomaticOpenSwitchBinding.inflate(inflater, container, false)
            .also { this.binding = it }

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // onCreateView has already stored the binding, so it is non-null here.
        val binding = binding!!

        if (automaticOpenAvailable) {
            // Tied to the view lifecycle, so observation stops when this view is destroyed.
            viewModel.preferenceLiveData.observe(viewLifecycleOwner) { binding.updatePreference(it?.shouldOpenAutomatically) }
            binding.automaticOpenSwitch.setOnClickListener {
                // Inside the click listener, isChecked already holds the state after the click.
                viewModel.toggleAutomaticVotingOpen(open = binding.automaticOpenSwitch.isChecked, hideVoting = false)
            }
        } else {
            binding.automaticOpenLabel.hide()
            binding.automaticOpenSwitch.hide()
            binding.automaticOpenDivider.hide()
        }

        binding.closeVoteButton.setOnClickListener {
            // Closing goes through the back dispatcher, so any back callbacks that are registered
            // handle it.
            activity?.onBackPressedDispatcher?.onBackPressed()
        }
    }

    private fun FragmentVoteAutomaticOpenSwitchBinding.updatePreference(preference: Boolean?) {
        // If there is no stored preference, the switch shows as on.
        automaticOpenSwitch.isChecked = preference ?: true
    }
}
