/*
 * Tints the voting loading screen with the background color carried by the shared voting state.
 * The view model is shared with the host activity through Koin, so this screen sees the same state
 * as the other voting screens. The binding is set in onCreateView before onViewCreated starts
 * observing, and the observer runs only while the view exists.
 */
package se.tv4.tv4play.ui.tv.player.voting

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import se.tv4.tv4play.ui.common.voting.VotingViewModel
import se.tv4.tv4playtab.databinding.FragmentVoteLoadingBinding

class VoteLoadingFragment : Fragment() {

    private val viewModel: VotingViewModel by sharedViewModel()

    internal var binding: FragmentVoteLoadingBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentVoteLoadingBinding.inflate(inflater, container)
        this.binding = binding
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Any state other than Loading is ignored, so the last Loading color stays on screen.
        viewModel.state.observe(viewLifecycleOwner) { state ->
            if (state is VotingViewModel.VotingState.Loading) {
                binding!!.root.setBackgroundColor(state.backgroundColor)
            }
        }
    }
}
