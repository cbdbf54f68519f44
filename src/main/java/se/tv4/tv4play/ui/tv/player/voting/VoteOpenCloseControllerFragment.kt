/*
 * Reveals the close control of the voting sidebar and makes it close the sidebar on click. Actions
 * come from the poll view model shared with the activity and are collected in the view's lifecycle
 * scope. Each ShowVoting action shows both the root and the controller, and nothing in this
 * fragment hides them again. The click handler calls closeVotingSidebar, so the view model decides
 * what closing means.
 */
package se.tv4.tv4play.ui.tv.player.voting

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import se.tv4.tv4play.ui.common.widgets.view.show
import se.tv4.tv4playtab.databinding.FragmentVoteOpenCloseControllerBinding

/**
 * Shows the close vote button when a [PlayerPollViewModel.VotingAction.ShowVoting] action is emitted.
 */
class VoteOpenCloseControllerFragment : Fragment() {

    internal val viewModel: PlayerPollViewModel by sharedViewModel()

    private var binding: FragmentVoteOpenCloseControllerBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentVoteOpenCloseControllerBinding.inflate(inflater, container, false)
        this.binding = binding
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The view's lifecycleScope is used, so collection runs until the view
        // is destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            // Actions other than ShowVoting are ignored, and a repeated ShowVoting only shows
            // views that are already visible.
            viewModel.votingActionsView.collect { action: PlayerPollViewModel.VotingAction ->
                if (action is PlayerPollViewModel.VotingAction.ShowVoting) {
                    // The safe call skips the update when no binding is set, rather than throwing.
                    binding?.let {
                        it.root.show()
                        it.controller.show()
                    }
                }
            }
        }
        // An existing click listener on the controller is kept, and one is added only when none is
        // attached.
        if (!binding!!.controller.hasOnClickListeners()) {
            binding!!.controller.setOnClickListener { viewModel.closeVotingSidebar() }
        }
    }
}
