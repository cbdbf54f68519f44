/*
 * Shows a row of dates above a vertical list of sports events, with a button that switches between
 * panel and list presentation. Picking a date sets a pending-scroll flag and asks the sports view
 * model to load that date. Each emitted state fills both adapters, and an adapter observer sends
 * the event list back to the top once the new items are inserted. The toggle view model's mode
 * decides which of two icons is visible, while its view state and the sports state are passed to
 * SportsTableauCallback instances. onCreateView inflates the binding, onViewCreated builds the
 * adapters and decorations, and onDestroyView detaches them and drops the binding.
 */
package se.tv4.tv4play.ui.mobile.sports

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import fi.welnevik.R
import java.util.Date
import se.tv4.tv4play.services.util.RequestState
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import se.tv4.tv4play.ui.common.decoration.ListItemMarginDecoration
import se.tv4.tv4play.ui.common.decoration.SportsTableauHorizontalMarginDecoration
import se.tv4.tv4play.ui.common.sports.SportsTableauViewModel
import se.tv4.tv4play.ui.common.tableau.adapters.DatesAdapter
import se.tv4.tv4play.ui.mobile.sports.adapters.SportsTableauAdapter
import se.tv4.tv4play.ui.mobile.toolbar.ToolbarViewModel
import se.tv4.tv4playtab.databinding.FragmentSportsTableauBinding
import utils.DimensionResolver

class SportsTableauFragment : Fragment() {

    companion object {
        private const val INITIAL_POSITION = 0
    }

    /**
     * Koin's viewModel() scopes these two to this fragment, whereas sharedViewModel() below
     * returns the ToolbarViewModel shared with the host activity.
     */
    internal val sportsViewModel: SportsTableauViewModel by viewModel()
    private val toolbarViewModel: ToolbarViewModel by sharedViewModel()
    internal val tableauListToggleViewModel: TableauListToggleViewModel by viewModel()

    private lateinit var datesAdapter: DatesAdapter

    internal lateinit var tableauAdapter: SportsTableauAdapter

    /**
     * Non-null only between onCreateView and onDestroyView, which is why the view accesses below
     * go through ?.
     */
    internal var binding: FragmentSportsTableauBinding? = null

    // Set when a date is picked, so the tableau returns to the top once the new items arrive.
    internal var scrollToStartPending = false

    /**
     * Only insertions are watched. The first insertion after a date pick jumps to position 0 with
     * offset 0 and clears the flag, so later insertions keep the user's scroll position.
     */
    private val sportsTableauAdapterDataObserver = object : RecyclerView.AdapterDataObserver() {
        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
            if (scrollToStartPending) {
                val llm = binding?.tableauRecycler?.layoutManager as LinearLayoutManager
                llm.scrollToPositionWithOffset(INITIAL_POSITION, INITIAL_POSITION)
                scrollToStartPending = false
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Runs on every view creation, so coming back to this screen sets the opaque toolbar
        // again.
        toolbarViewModel.setToolbarType(ToolbarViewModel.ToolbarType.OPAQUE)

        val binding = FragmentSportsTableauBinding.inflate(inflater, container, false)
        this.binding = binding
        return binding.root
    }

    override fun onDestroyView() {
        // The RecyclerViews release their adapters before the binding is dropped. New adapters are
        // built in the next onViewCreated.
        binding?.tableauRecycler?.adapter = null
        binding?.datesSelectorRecycler?.adapter = null
        binding = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // With no item animator, submitted lists show up without RecyclerView's default add,
        // remove and change animations.
        binding?.tableauRecycler?.itemAnimator = null

        // onDateSelected is the adapter's click callback, so a tapped date reaches the fetch and
        // scroll logic below.
        datesAdapter = DatesAdapter(10, resources, ::onDateSelected)
        tableauAdapter =
            SportsTableauAdapter(SportsTableauCallback(this, 1)).apply {
                registerAdapterDataObserver(sportsTableauAdapterDataObserver)
            }

        binding?.datesSelectorRecycler?.let {
            it.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
            it.adapter = datesAdapter

            // The first and third values come from the same dimension resource. The true flag here
            // contrasts with false for the vertical tableau list below.
            val channelSelectorHorizontalPadding = DimensionResolver.resolve(it, R.dimen.channel_tableaus_channel_selector_horizontal_padding)
            val channelTableausHorizontalPadding = DimensionResolver.resolve(it, R.dimen.channel_tableaus_page_edges_padding)
            val channelSelectorEdgePadding = DimensionResolver.resolve(it, R.dimen.channel_tableaus_channel_selector_horizontal_padding)
            it.addItemDecoration(
                ListItemMarginDecoration(
                    true,
                    channelSelectorHorizontalPadding,
                    channelTableausHorizontalPadding,
                    channelSelectorEdgePadding
                )
            )
        }

        binding?.tableauRecycler?.let {
            it.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
            it.adapter = tableauAdapter

            val verticalItemSpacing = DimensionResolver.resolve(it, R.dimen.sports_tableau_item_spacing)
            val verticalMarginTop = DimensionResolver.resolve(it, R.dimen.sports_tableau_top_spacing)
            val verticalMarginBottom = DimensionResolver.resolve(it, R.dimen.sports_tableau_bottom_spacing)
            it.addItemDecoration(
                ListItemMarginDecoration(
                    false,
                    verticalItemSpacing,
                    verticalMarginTop,
                    verticalMarginBottom
                )
            )

            // Start and end resolve the same base padding, so the horizontal margins are
            // symmetric.
            val horizontalMarginStart = DimensionResolver.resolve(it, R.dimen.content_page_base_padding)
            val horizontalMarginEnd = DimensionResolver.resolve(it, R.dimen.content_page_base_padding)
            it.addItemDecoration(
                SportsTableauHorizontalMarginDecoration(
                    horizontalMarginStart,
                    horizontalMarginEnd
                )
            )
        }

        tableauListToggleViewModel.mode.observe(
            viewLifecycleOwner,
            ::onToggleModeUpdated
        )
        sportsViewModel.state.observe(
            viewLifecycleOwner,
            SportsTableauCallback(this, 3)
        )
        // The panels/list toggle also re-tints its buttons and resubmits the loaded events.
        tableauListToggleViewModel.viewState.liveData.observe(
            viewLifecycleOwner,
            SportsTableauCallback(this, 2)
        )

        // toggleMode changes the mode LiveData, and that change reaches onToggleModeUpdated
        // through the observer registered above.
        binding?.listFormatToggleButton?.setOnClickListener {
            tableauListToggleViewModel.toggleMode()
        }

        (binding?.datesSelectorRecycler?.layoutManager as LinearLayoutManager)
            .scrollToPositionWithOffset(
                7,
                resources.getDimensionPixelSize(R.dimen.sports_tableau_date_filter_start_item_scroll_offset)
            )
    }

    /**
     * The when covers both modes, so each emission leaves exactly one of the two icons visible.
     */
    private fun onToggleModeUpdated(mode: ToggleButtonState.Companion.Mode) {
        when (mode) {
            ToggleButtonState.Companion.Mode.PANELS -> {
                binding?.listIcon?.isVisible = true
                binding?.swimlaneIcon?.isVisible = false
            }
            ToggleButtonState.Companion.Mode.LIST -> {
                binding?.listIcon?.isVisible = false
                binding?.swimlaneIcon?.isVisible = true
            }
        }
    }

    /**
     * The flag is set before the fetch so it is already true when the fetched items are inserted
     * into the tableau adapter.
     */
    private fun onDateSelected(date: Date) {
        scrollToStartPending = true
        sportsViewModel.fetchSportsTableauForDate(date)
    }

    /**
     * Reads the event from the current Success data, not from the adapter. If the state isn't
     * Success, or the index is out of range (e.g. index 5 with 3 items), getOrNull gives null and
     * nothing happens. Otherwise the event's id is passed under the key matchId.
     */
    private fun onTileSelected(index: Int) {
        val content = (sportsViewModel.state.value as? RequestState.Success)?.data?.getOrNull(index) ?: return
        findNavController().navigate(
            R.id.action_tableauFragment_to_sportsMatchFragment,
            bundleOf("matchId" to content.id)
        )
    }

    private fun onStateUpdated(
        state: SportsTableauViewModel.State
    ) {
        // Loading and content visibility are set separately, so the spinner and the list can both
        // be visible if the state carries content while loading. Empty content hides both the list
        // and the toggle button.
        binding?.progressLayout?.root?.isVisible = state.isLoading
        binding?.tableauRecycler?.isVisible = state.content.isNotEmpty()
        binding?.listFormatToggleButton?.isVisible = state.content.isNotEmpty()

        datesAdapter.submitList(
            state.dates
        )
        // The highlighted date follows the state's displayedIndex rather than the last tapped
        // item, so the state decides which date appears selected.
        datesAdapter.selectedIndex = state.displayedIndex
        tableauAdapter.submitList(
            state.content
        )
    }
}
