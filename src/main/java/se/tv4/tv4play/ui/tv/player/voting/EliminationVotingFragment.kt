/*
 * Shows the TV elimination-voting panel: onCreateView inflates and binds the layout, then
 * onViewCreated feeds two LiveData streams from an activity-shared view model into a bind function
 * and sets the initial focus.
 */
package se.tv4.tv4play.ui.tv.player.voting

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.internal.StabilityInferred
import androidx.fragment.app.Fragment
import fi.welnevik.R
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import se.tv4.tv4playtab.databinding.FragmentTvEliminationVotingBinding

@StabilityInferred(parameters = 0)
class EliminationVotingFragment : Fragment() {

    /**
     * Koin scopes this view model to the host activity, so sibling fragments share its poll state.
     */
    internal val viewModel: EliminationVotingViewModel by sharedViewModel()
    internal var binding: FragmentTvEliminationVotingBinding? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_tv_elimination_voting, container, false)
        binding = FragmentTvEliminationVotingBinding.bind(view)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The poll binds the whole panel; each change of the new-vote count rebinds the counter
        // and the buttons.
        viewModel.selectedPollLiveData.observe(viewLifecycleOwner) { EliminationVotingBindFunction(this, 0).invoke(it) }
        // Selector 1 marks hasVoted updates; both observers follow viewLifecycleOwner, so they
        // stop when the view is destroyed.
        viewModel.hasVotedLiveData.observe(viewLifecycleOwner) { EliminationVotingBindFunction(this, 1).invoke(it) }
        // The !! holds because onCreateView has already set binding.
        binding!!.confirmVoteButton.requestFocus()
    }
}
