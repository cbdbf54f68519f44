/*
 * Shows the screen for a vote that is not running, whose single button hands the user's action to
 * the voting view model that the other voting fragments also use. The binding kept in onCreateView
 * is read in onViewCreated to attach the click listener.
 */
package se.tv4.tv4play.ui.mobile.player.voting

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import se.tv4.tv4play.ui.common.voting.VotingViewModel
import se.tv4.tv4playtab.databinding.FragmentVoteNotRunningBinding

class VoteNotRunningFragment : Fragment() {

    /**
     * Shared at activity scope through Koin, so the button acts on the same voting state as the
     * other voting fragments.
     */
    internal val viewModel: VotingViewModel by sharedViewModel()

    private var binding: FragmentVoteNotRunningBinding? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val notRunningBinding = FragmentVoteNotRunningBinding.inflate(inflater, container, false)
        binding = notRunningBinding

        return notRunningBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Assumes onCreateView has set the binding, and each tap calls the view model once.
        binding!!.button.setOnClickListener { viewModel.onActionSelected() }
    }
}
