/*
 * Shows a TV screen that lists all programs in a single panel, driven by the state of
 * AllProgramsViewModel. While loading, only the progress bar is visible; once loaded, only the
 * list is visible; on error, both are hidden. Each focus change stores the row and column, and
 * requestFocus later returns focus to that position. The stored position is reset when the view is
 * destroyed. Impressions are forwarded to TrackingManager, and the impression cache is cleared on
 * every pause.
 */
package se.tv4.tv4play.ui.tv.allprograms

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import se.tv4.tv4play.services.tracking.TrackingManager
import se.tv4.tv4play.services.tracking.impression.ImpressionCache
import se.tv4.tv4play.ui.tv.navigation.FocusableFragment
import se.tv4.tv4play.ui.tv.navigation.TvHubViewModel
import se.tv4.tv4playtab.databinding.FragmentTvAllProgramsBinding

class AllProgramsFragment : Fragment(), FocusableFragment {
    /**
     * The binding is set in onCreateView and read with !!, so requestFocus or onViewCreated throws
     * if either runs before the view exists.
     */
    internal var binding: FragmentTvAllProgramsBinding? = null
    internal val allProgramsViewModel: AllProgramsViewModel by viewModel()
    internal val tvHubViewModel by activityViewModels<TvHubViewModel>()
    internal val trackingManager by inject<TrackingManager>()
    internal val impressionCache by inject<ImpressionCache>()
    /**
     * This stays null until an item gains focus, and requestFocusAt receives that null as is.
     */
    private var savedRowIndex: Int? = null
    private var savedColumnIndex: Int? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ) = FragmentTvAllProgramsBinding.inflate(inflater, container, false).also {
        binding = it
    }.root

    override fun onDestroyView() {
        super.onDestroyView()
        // The position is cleared so that a recreated view does not restore focus from the old
        // one.
        savedRowIndex = null
        savedColumnIndex = null
    }

    override fun onPause() {
        super.onPause()
        impressionCache.clear()
    }

    override fun requestFocus() {
        binding!!.allProgramsList.requestFocusAt(savedRowIndex, savedColumnIndex)
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        binding!!.allProgramsList.apply {
            // If no valid focus target is found in that direction, the current view is returned,
            // so focus stays where it is.
            onInterceptFocusSearch = { view, direction, _, _ ->
                view.findNearestValidFocusForDirection(direction, binding!!, this@AllProgramsFragment) ?: view
            }

            // The focused panel is reported to the activity-scoped view model, which is shared
            // with other fragments of the same activity.
            onItemFocus = { panel, rowIndex, columnIndex ->
                tvHubViewModel.panelFocused(panel)
                savedRowIndex = rowIndex
                savedColumnIndex = columnIndex
            }

            impressionCallback = { impressions ->
                trackingManager.trackImpressionEvents(impressions)
            }

            trackingPageName = "/all"
        }

        // The observer is bound to viewLifecycleOwner, so updates stop once the view is destroyed.
        allProgramsViewModel.stateHolder.state.observe(viewLifecycleOwner) { state ->
            when (state) {
                is AllProgramsViewModel.State.Loading -> {
                    binding!!.allProgramsList.visibility = View.GONE
                    binding!!.progressLayout.progressBar.visibility = View.VISIBLE
                }
                is AllProgramsViewModel.State.Loaded -> {
                    binding!!.allProgramsList.visibility = View.VISIBLE
                    binding!!.progressLayout.progressBar.visibility = View.GONE
                    // The one panel is wrapped in a list, and the list starts at the row and
                    // column given by the state.
                    binding!!.allProgramsList.setPanels(listOf(state.allPrograms), state.startingRow, state.startingColumn)
                }
                is AllProgramsViewModel.State.Error -> {
                    binding!!.allProgramsList.visibility = View.GONE
                    binding!!.progressLayout.progressBar.visibility = View.GONE
                }
            }
        }

        // The fetch runs on every onViewCreated, so each recreated view requests the programs
        // again.
        allProgramsViewModel.fetchPrograms()
    }
}
