/*
 * Shows search result pages as a grid backed by the shared SearchViewModel, loads more pages as
 * the user scrolls near the end, and forwards taps to the view model. onCreateView inflates the
 * binding. onViewCreated sets up the RecyclerView with its layout, decorations, scroll listener
 * and adapter, then observes uiState. Each state is mapped into SearchPageItems and handed to the
 * adapter. The binding is non-null only between onCreateView and onDestroyView, and every !!
 * access depends on that.
 */
package se.tv4.tv4play.ui.mobile.search.pages

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import fi.welnevik.R
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import se.tv4.tv4play.ui.common.decoration.GridItemMarginDecoration
import se.tv4.tv4play.ui.common.widgets.recyclerview.ThresholdScrollListenerFactory
import se.tv4.tv4play.ui.mobile.search.SearchViewModel
import se.tv4.tv4play.ui.mobile.search.common.SearchItem
import se.tv4.tv4play.ui.tv.lists.basic.LastItemBottomSpacingDecoration
import se.tv4.tv4playtab.databinding.FragmentSearchContentPageResultsBinding
import utils.DimensionResolver

class SearchContentPageResultsFragment : Fragment() {

    /**
     * Cleared in onDestroyView so the fragment does not hold on to a destroyed view hierarchy.
     */
    private var binding: FragmentSearchContentPageResultsBinding? = null
    /**
     * Koin's sharedViewModel scopes the view model to the host activity, so this fragment shares
     * search state with the activity's other users of it.
     */
    private val viewModel by sharedViewModel<SearchViewModel>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentSearchContentPageResultsBinding.inflate(
            inflater
        )
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding!!.pages.apply {
            // The span count comes from resources, so it can differ by screen configuration.
            val span = resources.getInteger(R.integer.discover_grid_span)
            layoutManager = GridLayoutManager(requireContext(), span)
            resources.getDimensionPixelSize(R.dimen.grid_cell_spacing).let {
                addItemDecoration(GridItemMarginDecoration(it))
            }
            // Extra bottom space after the last item keeps it from sitting flush against the
            // screen edge.
            val spacing = DimensionResolver.resolve(this, R.dimen.list_bottom_spacing)
            addItemDecoration(LastItemBottomSpacingDecoration(spacing))
            // Calls loadMorePages when the list scrolls past the threshold of 2 given to the
            // factory.
            addOnScrollListener(
                ThresholdScrollListenerFactory.toScrollThresholdListener(2) {
                    viewModel.loadMorePages()
                }
            )
            val pageAdapter = SearchContentPagesAdapter {
                // The tapped item is passed on with null as the third argument.
                viewModel.clickItem(requireContext(), it, null)
            }
            adapter = pageAdapter
        }
        // Observing with viewLifecycleOwner removes the observer when the view is destroyed, so
        // binding!! below is never reached after onDestroyView.
        viewModel.uiState.liveData.observe(viewLifecycleOwner) { uiState ->
            val query = uiState.search.query
            // If the adapter is not a SearchContentPagesAdapter, this state update is skipped.
            val pageAdapter = binding!!.pages.adapter as? SearchContentPagesAdapter ?: return@observe
            // A null anywhere in the chain yields an empty list, which clears the grid. Each item
            // gets its position as index, so the third page gets index 2, and every item carries
            // the current query.
            val data = uiState.search
                .typedListResults
                ?.pages
                ?.items
                .orEmpty()
                .mapIndexed { index, page ->
                    SearchItem.SearchPageItem(
                        page = page,
                        index = index,
                        searchQuery = query
                    )
                }

            // ListAdapter diffs the new list against the previous one and updates only the rows
            // that changed.
            pageAdapter.submitList(data)
        }
    }
}
