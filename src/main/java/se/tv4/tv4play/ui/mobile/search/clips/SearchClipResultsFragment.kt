/*
 * Hosts the clip search results grid and wires it to a SearchViewModel that it shares with its
 * activity. onCreateView keeps the view binding, onViewCreated sets up the grid, decorations,
 * paging and impression tracking, and onDestroyView releases the binding and clears the impression
 * cache. Scrolling near the end asks the view model for more clips, and every scroll reports
 * visible impressions through the TrackingManager. UI state from the view model is handed to a
 * StateObserver.
 */
package se.tv4.tv4play.ui.mobile.search.clips

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import fi.welnevik.R

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

import se.tv4.tv4play.services.tracking.TrackingManager
import se.tv4.tv4play.services.tracking.impression.ImpressionCache
import se.tv4.tv4play.ui.common.decoration.GridItemMarginDecoration
import se.tv4.tv4play.ui.common.tracking.trackImpressions
import se.tv4.tv4play.ui.common.widgets.recyclerview.ThresholdScrollListenerFactory
import se.tv4.tv4play.ui.mobile.player.voting.StateObserver
import se.tv4.tv4play.ui.mobile.search.SearchViewModel
import se.tv4.tv4play.ui.mobile.search.common.newSearchGridItemSpanSizeLookup
import se.tv4.tv4play.ui.tv.lists.basic.LastItemBottomSpacingDecoration
import se.tv4.tv4playtab.databinding.FragmentSearchClipsResultBinding

import utils.DimensionResolver

class SearchClipResultsFragment : Fragment() {

    private val impressionCache: ImpressionCache by inject()
    private val trackingManager: TrackingManager by inject()
    /**
     * The view model is shared with the activity, so search state and loaded clips survive this
     * fragment's view being recreated.
     */
    internal val searchViewModel by sharedViewModel<SearchViewModel>()

    /**
     * This holds a value only between onCreateView and onDestroyView, and any use outside that
     * window meets null.
     */
    internal var binding: FragmentSearchClipsResultBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The layout is inflated without a parent, so its root layout params are not resolved
        // against the container.
        val v = inflater.inflate(R.layout.fragment_search_clips_result, null, false)
        return FragmentSearchClipsResultBinding.bind(v).let {
            binding = it
            it.root
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the cache lets clips be reported again as impressions once a new view is
        // created.
        impressionCache.clear()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The non-null assertion depends on onCreateView having run first and set binding.
        with(binding!!.clipResultsRecycler) {
            // Create span for grid cells
            val span = resources.getInteger(R.integer.search_grid_span)
            val layoutManager = GridLayoutManager(requireContext(), span)
                .apply {
                    // The span lookup gets the span count and the RecyclerView so that it can give
                    // some cells a width other than one column.
                    spanSizeLookup = newSearchGridItemSpanSizeLookup(span, this@with)
                }
            this.layoutManager = layoutManager

            addItemDecoration(
                GridItemMarginDecoration(
                    resources.getDimensionPixelSize(R.dimen.grid_cell_spacing),
                    resources.getDimensionPixelSize(R.dimen.search_result_margin_vertical_clips)
                )
            )

            addItemDecoration(
                LastItemBottomSpacingDecoration(
                    lastItemPaddingBottom = DimensionResolver.resolve(this, R.dimen.list_bottom_spacing)
                )
            )

            // Ask for next page before scrolling to the end of the data
            addOnScrollListener(
                ThresholdScrollListenerFactory.toScrollThresholdListener(3) {
                    // The listener fires when fewer than 3 items remain past the visible ones, so
                    // paging starts before the user reaches the end.
                    searchViewModel.loadMoreClips()
                }
            )
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    // On every scroll callback the visible holders are checked, and the cache
                    // keeps impressions that were already sent.
                    recyclerView.trackImpressions(trackingManager, impressionCache)
                }
            })
            // Each callback gets its own SearchClipResultHandler, and the handler is invoked
            // directly as the item-click function.
            adapter = SearchClipAdapter(
                onItemClick = SearchClipResultHandler(this@SearchClipResultsFragment),
                onMoreClick = SearchClipResultHandler(this@SearchClipResultsFragment)::onMoreClicked
            )
        }

        with(searchViewModel.uiState) {
            // A new StateObserver is created for each emitted state, and observing through
            // viewLifecycleOwner stops updates once the view is destroyed.
            liveData.observe(viewLifecycleOwner) { StateObserver(this@SearchClipResultsFragment, 6).invoke(it) }
        }
    }

    companion object
}
