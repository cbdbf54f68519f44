/*
 * Shows sport event search results in a grid fed by the shared SearchViewModel. onCreateView
 * inflates and keeps the binding, and onViewCreated needs it to set up the recycler: grid layout,
 * spacing decorations, a listener that asks the view model for more results, and impression
 * tracking on scroll. The view model's UI state is mapped through searchResults into SearchItem
 * rows and submitted to SearchSportEventsAdapter. Clicks are tracked before the event page opens.
 * The binding is held only from onCreateView to onDestroyView.
 */
package se.tv4.tv4play.ui.mobile.search.sports

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.internal.StabilityInferred
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.map
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import fi.welnevik.R
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import se.tv4.tv4play.domain.model.content.sport.SportEvent
import se.tv4.tv4play.services.tracking.TrackingManager
import se.tv4.tv4play.services.tracking.events.ClickEvent
import se.tv4.tv4play.services.tracking.impression.ImpressionCache
import se.tv4.tv4play.ui.common.decoration.GridItemMarginDecoration
import se.tv4.tv4play.ui.common.tracking.trackImpressions
import se.tv4.tv4play.ui.common.widgets.recyclerview.ThresholdScrollListenerFactory
import se.tv4.tv4play.ui.common.util.livedata.MutableLiveState
import se.tv4.tv4play.ui.mobile.cdp.CdpLauncher
import se.tv4.tv4play.ui.mobile.search.SearchUiState
import se.tv4.tv4play.ui.mobile.search.SearchViewModel
import se.tv4.tv4play.ui.mobile.search.common.SearchItem
import se.tv4.tv4play.ui.mobile.search.common.newSearchGridItemSpanSizeLookup
import se.tv4.tv4play.ui.tv.lists.basic.LastItemBottomSpacingDecoration
import se.tv4.tv4playtab.databinding.FragmentSearchSportEventsResultBinding
import utils.DimensionResolver

@StabilityInferred(parameters = 0)
class SearchSportEventResultsFragment : Fragment() {

    internal val viewModel: SearchViewModel by sharedViewModel()
    /**
     * Set in onCreateView and cleared in onDestroyView, so it is non-null only while the fragment
     * has a view.
     */
    internal var binding: FragmentSearchSportEventsResultBinding? = null

    private val impressionCache: ImpressionCache by inject()
    private val trackingManager: TrackingManager by inject()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return FragmentSearchSportEventsResultBinding.inflate(inflater).also { binding = it }.root
    }

    override fun onPause() {
        super.onPause()
        // The injected impression cache is emptied on every pause, whatever state it held.
        impressionCache.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the reference so the destroyed view hierarchy is not kept alive by the fragment.
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Needs onCreateView to have run first and throws if the binding is null; the local copy
        // is captured by the observer below.
        val binding = this.binding!!

        binding.sportEventResultsRecycler.apply {
            val columnCount = resources.getInteger(R.integer.search_grid_span)
            layoutManager = GridLayoutManager(requireContext(), columnCount).apply {
                // The span lookup is built from the same column count and this recycler, so rows
                // can span a different number of columns.
                spanSizeLookup = newSearchGridItemSpanSizeLookup(columnCount, binding.sportEventResultsRecycler)
            }
            val spacing = resources.getDimensionPixelSize(R.dimen.grid_cell_spacing)
            val verticalMargin = resources.getDimensionPixelSize(R.dimen.search_result_margin_vertical_clips)
            addItemDecoration(GridItemMarginDecoration(spacing, verticalMargin))
            addItemDecoration(
                LastItemBottomSpacingDecoration(
                    lastItemPaddingBottom = DimensionResolver.resolve(this, R.dimen.list_bottom_spacing),
                ),
            )
            // The threshold listener is built with 3 and calls loadMoreSportEvents when it fires;
            // any paging guard lies in the view model.
            addOnScrollListener(ThresholdScrollListenerFactory.toScrollThresholdListener(3) { viewModel.loadMoreSportEvents() })
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    // Runs on every scroll callback and hands the shared cache to
                    // trackImpressions, which works with the view holders' impressions.
                    recyclerView.trackImpressions(trackingManager, impressionCache)
                }
            })
            adapter = SearchSportEventsAdapter(onClick = { item, clickEvent ->
                trackingManager.navigateToSportEvent(item.asset, clickEvent)
            })
        }

        // Observing with viewLifecycleOwner ends the subscription when the view is destroyed, so
        // the captured binding is not used afterwards.
        viewModel.uiState.searchResults.observe(viewLifecycleOwner, Observer { results ->
            val adapter = binding.sportEventResultsRecycler.adapter as SearchSportEventsAdapter
            // ListAdapter diffs the new list against the old one with the adapter's diffCallback.
            adapter.submitList(results)
        })
    }

    /** Tracks the click on a sport event result and opens the event's page. */
    private fun TrackingManager.navigateToSportEvent(sportEvent: SportEvent, clickEvent: ClickEvent) {
        // The click is tracked before the page is launched, so the event is sent even though the
        // screen changes.
        trackEvent(clickEvent)
        CdpLauncher.launch(requireContext(), sportEvent.id)
    }

    /** The sport event rows of the current results, with a load-more row while more pages remain. */
    private val MutableLiveState<SearchUiState>.searchResults: LiveData<List<SearchItem>>
        get() = liveData.map { uiState ->
            val sportEvents = uiState.search.typedListResults?.sportEvents
            // A missing sport event section yields an empty list. Each item keeps its index among
            // the sport events, the tab title and the query, so two events give indices 0 and 1.
            val items: List<SearchItem> = sportEvents?.items.orEmpty().mapIndexed { index, sportEvent ->
                SearchItem.SearchSportEventItem(sportEvent, index, getString(R.string.search__tabs__sportevent), uiState.search.query)
            }
            // With two events and hasMore true the list becomes event 0, event 1, then a single
            // load-more row at the end.
            if (sportEvents?.hasMore == true) items + SearchItem.SearchLoadMoreItem else items
        }

    companion object
}
