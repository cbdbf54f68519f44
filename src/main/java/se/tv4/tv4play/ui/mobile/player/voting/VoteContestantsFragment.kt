/*
 * Shows the contestants of the current elimination poll as a two-column grid whose tap handler
 * passes the chosen contestant to the shared voting view model. onCreateView inflates and keeps
 * the binding, and onViewCreated then sets up the grid and starts observing the view model's
 * state. Only the ShowContestants state changes the list, and any other state leaves the grid as
 * it was.
 */
package se.tv4.tv4play.ui.mobile.player.voting

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import fi.welnevik.R
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import se.tv4.tv4play.ui.common.voting.ContestantDecoration
import se.tv4.tv4play.ui.common.voting.ContestantListAdapter
import se.tv4.tv4play.ui.common.voting.VotingViewModel
import se.tv4.tv4playtab.databinding.FragmentVoteContestantsBinding

class VoteContestantsFragment : Fragment() {

    /**
     * Scoped to the hosting activity through Koin, so this fragment reads and changes the same
     * voting state as the other voting fragments.
     */
    private val viewModel: VotingViewModel by sharedViewModel()

    /**
     * Null until onCreateView runs; onViewCreated expects it to be set.
     */
    private var binding: FragmentVoteContestantsBinding? = null

    // The poll id is taken from the state at creation time; empty when no contestants are shown yet.
    private val contestantAdapter by lazy { ContestantListAdapter(
        pollId = (viewModel.state.value as? VotingViewModel.VotingState.ShowContestants)
            ?.eliminationPoll
            ?.id ?: "",
        onContestantSelected = { contestant, _ -> viewModel.onContestantSelected(contestant) }
    ) }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Not attached to the container here, because the fragment manager adds the returned root
        // itself.
        val contestantsBinding = FragmentVoteContestantsBinding.inflate(inflater, container, false)
        binding = contestantsBinding

        return contestantsBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The non-null assertion holds because onViewCreated always follows a successful
        // onCreateView.
        binding!!.contestantList.apply {
            val gridSpacing = this@VoteContestantsFragment.resources.getDimensionPixelSize(R.dimen.voting_grid_cell_spacing)
            addItemDecoration(
                ContestantDecoration(
                    spanCount = 2,
                    spacing = gridSpacing
                )
            )
            // The column count of 2 must match the decoration's spanCount above, or the spacing
            // will not line up with the columns.
            layoutManager = GridLayoutManager(requireContext(), 2)
            // This first access builds the lazy adapter, so its poll id comes from the state at
            // this moment.
            adapter = contestantAdapter
        }

        // Bound to the view lifecycle so updates stop when the view is destroyed. Active
        // contestants come first, then eliminated ones, so 3 options and 1 eliminated contestant
        // give 4 cells in that order.
        viewModel.state.observe(viewLifecycleOwner) {
            (it as? VotingViewModel.VotingState.ShowContestants)?.let { state ->
                contestantAdapter.submitList(state.eliminationPoll.options.map { it.contestant } + state.eliminationPoll.eliminatedContestants)
            }
        }
    }
}
