/*
 * Shows a poll's contestants as a focusable three-column grid and hands a chosen contestant to the
 * view model. Each selection event from VoteContestantsViewModel replaces the list adapter. The
 * adapter's two callbacks lead back here: a click becomes selectOption, and gaining focus scrolls
 * the surrounding scroll view so the item is centred. The binding is created in onCreateView and
 * must exist before onViewCreated runs.
 */
package se.tv4.tv4play.ui.tv.player.voting

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import se.tv4.tv4play.domain.model.content.poll.ActiveContestant
import se.tv4.tv4play.ui.common.voting.ContestantDecoration
import se.tv4.tv4play.ui.common.voting.ContestantListAdapter
import se.tv4.tv4play.ui.tv.cdp.CdpFocusHandler
import se.tv4.tv4playtab.databinding.FragmentTvVoteContestantsBinding

internal class VoteContestantsFragment : Fragment() {
    private val playerPollViewModel by sharedViewModel<PlayerPollViewModel>()
    private val viewModel by viewModel<VoteContestantsViewModel>()
    /**
     * Set in onCreateView and read with !! afterwards, so any use before the view is inflated
     * throws.
     */
    internal var binding: FragmentTvVoteContestantsBinding? = null
    /**
     * Assigned only when the first selection event arrives; reading it earlier throws.
     */
    internal lateinit var contestantAdapter: ContestantListAdapter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentTvVoteContestantsBinding.inflate(inflater, container, false)

        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        with(binding!!) {
            contestantList.addItemDecoration(ContestantDecoration(3, 0))

            contestantList.apply {
                layoutManager = GridLayoutManager(requireContext(), 3)

                onInterceptFocusSearch = CdpFocusHandler(this@VoteContestantsFragment, 7)
            }

            // A new adapter is built for every event, so the poll id captured by its callbacks
            // always matches the poll being shown; observing with viewLifecycleOwner ties updates
            // to the view's lifetime.
            viewModel.selectionEvents.observe(viewLifecycleOwner) { event ->
                contestantAdapter = ContestantListAdapter(
                    event.poll.id,
                    { contestant, pollId -> (contestant as? ActiveContestant)?.let { onContestantSelected(pollId, it) } },
                    { view, hasFocus -> if (hasFocus) onContestantFocused(view.top, view.height) },
                )
                binding!!.contestantList.adapter = contestantAdapter
                // Contestants from active options come first and eliminated ones after them;
                // eliminated entries are shown, but the click callback ignores anything that is
                // not an ActiveContestant.
                contestantAdapter.submitList(event.poll.options.map { it.contestant } + event.poll.eliminatedContestants)
            }
        }
    }

    internal fun onContestantSelected(pollId: String, contestant: ActiveContestant) {
        viewModel.selectOption(pollId, contestant)
    }

    // Scrolls so that the focused contestant ends up vertically centred on screen.
    internal fun onContestantFocused(top: Int, height: Int) {
        val anchorHeight = binding?.root?.height
            ?: 0

        // Integer division; e.g. top 900, height 200, root height 1000 gives 100 - 500 + 900 =
        // 500, so the item's centre at 1000 lands at the middle of the view.
        val targetOffset = ((height / 2) - (anchorHeight / 2)) + top

        binding!!.scrollView.smoothScrollTo(0, targetOffset)
    }
}
