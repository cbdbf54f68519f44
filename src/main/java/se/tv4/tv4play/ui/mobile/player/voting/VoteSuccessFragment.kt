/*
 * Shows the post-vote screen by inflating its view binding and, on every state change from the
 * voting view model, wiring a vote-again button that asks that model to refresh the poll. Koin's
 * sharedViewModel scopes the model to the host activity, so other fragments there see the same
 * voting state.
 */
package se.tv4.tv4play.ui.mobile.player.voting

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.internal.StabilityInferred
import androidx.fragment.app.Fragment
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import se.tv4.tv4play.ui.common.voting.VotingViewModel
import se.tv4.tv4playtab.databinding.FragmentVoteSuccessBinding

@StabilityInferred(parameters = 0)
class VoteSuccessFragment : Fragment() {

    internal val votingViewModel: VotingViewModel by sharedViewModel()
    internal var binding: FragmentVoteSuccessBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = FragmentVoteSuccessBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Observing with viewLifecycleOwner stops updates once the view is destroyed. The click
        // listener is simply replaced on each emission.
        votingViewModel.state.observe(viewLifecycleOwner) {
            binding?.run {
                voteAgainButton.setOnClickListener {
                    VotingViewModel.refreshPoll(votingViewModel)
                }
            }
        }
    }

}
