/*
 * Shows a TV grid of sports events for the current date, fetched through SportsTableauViewModel,
 * and passes each state emission to the adapter. Card actions either select an event, which the
 * selectedEvent observer turns into a program page launch, or go to a PlayerActionHandler.
 * Scrolling and upward focus moves drive the shared overlay tabs: settling hides them, while
 * coming to rest at the top or moving up from a card shows them. Focus requests go to a remembered
 * fallback view if one is set, else to the grid.
 */
package se.tv4.tv4play.ui.tv.sports

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import fi.welnevik.R
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import se.tv4.tv4play.domain.util.DateTimeUtils
import se.tv4.tv4play.ui.common.sports.SportsTableauViewModel
import se.tv4.tv4play.ui.mobile.cdp.CdpLauncher
import se.tv4.tv4play.ui.tv.navigation.FocusableFragment
import se.tv4.tv4play.ui.tv.navigation.TvHubViewModel
import se.tv4.tv4play.ui.tv.page.TVOverlayTabsViewModel
import se.tv4.tv4play.ui.tv.sports.adapters.SportsTableauItemMarginDecoration
import se.tv4.tv4play.ui.tv.sports.adapters.TvSportsTableauAdapter
import se.tv4.tv4playtab.databinding.FragmentTvSportsTableauBinding

class SportsTableauFragment :
    Fragment(),
    FocusableFragment {

    internal val sportsViewModel: SportsTableauViewModel by viewModel()
    internal val tvHubViewModel: TvHubViewModel by activityViewModels()
    private var _binding: FragmentTvSportsTableauBinding? = null
    /**
     * Throws NullPointerException if read before onCreateView assigns _binding.
     */
    internal val binding get() = _binding!!
    /**
     * Set by the adapter's onClosedCardFocused callback, and preferred over the grid by
     * requestFocus.
     */
    internal var fallbackFocusView: View? = null
    internal val overlayTabsViewModel: TVOverlayTabsViewModel by sharedViewModel()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentTvSportsTableauBinding.inflate(inflater, container, false)
        val root = binding.root
        return root
    }

    /**
     * Also runs when voting is clicked, which pulls focus back to the fallback view or the grid.
     */
    override fun requestFocus() {
        (fallbackFocusView ?: binding.tableauGridView).requestFocus()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding.tableauGridView.apply {
            // With no item animator, submitted lists change the rows without animation.
            itemAnimator = null

            // SelectEventById goes to the view model; any other action gets a new
            // PlayerActionHandler with an empty callback. When a closed card reports a null view,
            // the grid becomes the fallback after its focus is cleared.
            adapter = TvSportsTableauAdapter(
                actions = { action, view ->
                    when (action) {
                        is SelectEventById -> sportsViewModel.selectEventById(action.id)
                        else -> PlayerActionHandler(overlayTabsViewModel)(this, { }, action, view)
                    }
                },
                onVotingClicked = { requestFocus() },
                onClosedCardFocused = { capturedView ->
                    fallbackFocusView = capturedView ?: binding.tableauGridView.apply { clearFocus() }
                },
            )

            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    // When scrolling stops with the first item fully visible, the overlay tabs are
                    // shown.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        // This cast assumes a LinearLayoutManager; any other layout manager throws
                        // ClassCastException.
                        val lm = recyclerView.layoutManager as LinearLayoutManager
                        // Only true when row 0 is fully shown; an empty list gives NO_POSITION
                        // (-1), so the tabs are left as they are.
                        if (lm.findFirstCompletelyVisibleItemPosition() == FIRST_POSITION) {
                            overlayTabsViewModel.showOverlayTabs()
                        }
                    } else if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                        val state = overlayTabsViewModel.state
                        val current = state.value
                        // State is written only when the tabs are visible, so an already hidden
                        // state is not set again.
                        if (current.visible) {
                            state.value = current.copy(visible = false)
                        }
                    }
                }
            })

            addItemDecoration(
                SportsTableauItemMarginDecoration(
                    spacing = resources.getDimensionPixelSize(R.dimen.sports_tableau_tv_item_spacing),
                    topMargin = resources.getDimensionPixelSize(R.dimen.spacing_4),
                    startMargin = resources.getDimensionPixelSize(R.dimen.sports_tableau_tv_start_spacing),
                    endMargin = resources.getDimensionPixelSize(R.dimen.sports_tableau_tv_end_spacing),
                ),
            )
        }
        // Each focus search from the root is handed to handleFocusSearch with the focused view and
        // direction.
        binding.root.onInterceptFocusSearch = { focusedView, focusDirection, _, _ ->
            handleFocusSearch(focusedView, focusDirection)
        }
        // The cast relies on the TvSportsTableauAdapter set on the grid above.
        sportsViewModel.state.observe(viewLifecycleOwner) { state ->
            (binding.tableauGridView.adapter as TvSportsTableauAdapter).submitList(state)
        }
        // A picked event opens its program page, as a sport event card of a content page does.
        sportsViewModel.selectedEvent.observe(viewLifecycleOwner) { event ->
            event?.let { CdpLauncher.launch(requireContext(), it.id) }
        }

        // This runs on every onViewCreated, so a recreated view fetches the data again.
        val today = DateTimeUtils.helsinkiCalendar().time
        sportsViewModel.fetchSportsTableauForDate(today)
    }

    private fun handleFocusSearch(focusedView: View?, focusDirection: Int): View? {
        // Only direct children of the grid qualify; a view nested inside a card or outside the
        // grid gives null.
        if (focusedView !in binding.tableauGridView.children) return null

        // Moving up from a card shows the overlay tabs and returns the hub's focusedFragmentView,
        // while any other direction returns null.
        return if (focusDirection == View.FOCUS_UP) {
            overlayTabsViewModel.showOverlayTabs()
            tvHubViewModel.focusedFragmentView
        } else {
            null
        }
    }

    private companion object {
        /**
         * Adapter position of the top row, checked when scrolling stops.
         */
        const val FIRST_POSITION = 0
    }
}
