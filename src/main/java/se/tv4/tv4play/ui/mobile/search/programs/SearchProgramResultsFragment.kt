/*
 * Hosts the program tab of search results: it reads the shared search view model's UI state, turns
 * its program list into SearchItem rows and feeds them to SearchProgramAdapter. onViewCreated sets
 * up the RecyclerView with a grid, two spacing decorations and two scroll listeners, one asking
 * the view model for the next page and one reporting impressions. Clicks flow back from the
 * adapter to the view model's clickItem with the prepared click event. The view binding lives from
 * onCreateView to onDestroyView, and onDestroyView also clears the impression cache.
 */
package se.tv4.tv4play.ui.mobile.search.programs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.map
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import fi.welnevik.R
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import se.tv4.tv4play.services.tracking.TrackingManager
import se.tv4.tv4play.services.tracking.events.ClickEvent
import se.tv4.tv4play.services.tracking.impression.ImpressionCache
import se.tv4.tv4play.ui.common.decoration.GridItemMarginDecoration
import se.tv4.tv4play.ui.common.tracking.trackImpressions
import se.tv4.tv4play.ui.common.widgets.recyclerview.ThresholdScrollListenerFactory
import se.tv4.tv4play.ui.mobile.search.SearchViewModel
import se.tv4.tv4play.ui.mobile.search.common.SearchItem
import se.tv4.tv4play.ui.mobile.search.common.newSearchGridItemSpanSizeLookup
import se.tv4.tv4play.ui.tv.lists.basic.LastItemBottomSpacingDecoration
import se.tv4.tv4playtab.databinding.FragmentSearchProgramsResultBinding
import utils.DimensionResolver

class SearchProgramResultsFragment : Fragment() {

    /**
     * Injected by Koin, handed to trackImpressions on every scroll and emptied in onDestroyView.
     */
    private val impressionCache: ImpressionCache by inject()
    private val trackingManager: TrackingManager by inject()

    /**
     * Non-null only between onCreateView and onDestroyView.
     */
    internal var binding: FragmentSearchProgramsResultBinding? = null

    /**
     * sharedViewModel takes the view model from the host activity, so this fragment sees the same
     * search state as other fragments of that activity.
     */
    internal val searchViewModel: SearchViewModel by sharedViewModel()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return FragmentSearchProgramsResultBinding.inflate(inflater).also {
            binding = it
        }.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The cache is cleared before the binding is dropped, on every view teardown.
        impressionCache.clear()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // onCreateView has already set binding before this runs, so the non-null assertion holds.
        val binding = binding!!
        val recyclerView = binding.searchProgramsRecycler
        // The column count comes from resources, so it can vary by configuration; the span lookup
        // receives the same count so that its spans match the grid.
        val spanCount = recyclerView.resources.getInteger(R.integer.search_grid_span)
        val gridLayoutManager = GridLayoutManager(requireContext(), spanCount)
        gridLayoutManager.spanSizeLookup = newSearchGridItemSpanSizeLookup(spanCount, recyclerView)
        recyclerView.layoutManager = gridLayoutManager
        recyclerView.addItemDecoration(
            recyclerView.resources.getDimensionPixelSize(R.dimen.spacing_12).let {
                GridItemMarginDecoration(it)
            }
        )
        recyclerView.addItemDecoration(
            LastItemBottomSpacingDecoration(
                DimensionResolver.resolve(
                    recyclerView,
                    R.dimen.list_bottom_spacing
                )
            )
        )
        // Request the next page when the list is scrolled close to its end.
        recyclerView.addOnScrollListener(ThresholdScrollListenerFactory.toScrollThresholdListener(2) {
            searchViewModel.loadMorePrograms()
        })

        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Impression tracking runs on every onScrolled call, however small the move.
                recyclerView.trackImpressions(trackingManager, impressionCache)
            }
        })

        // The adapter is created once per view; the observer below reads it back through
        // recyclerView.adapter.
        recyclerView.adapter = SearchProgramAdapter(
            onClick = { item, clickEvent ->
                searchViewModel.selectItem(item, clickEvent)
            }
        )

        // Observed with viewLifecycleOwner, so updates stop once the view is destroyed; each
        // emission replaces the whole list, and ListAdapter diffs it against the previous one.
        searchViewModel.programResults.items.observe(viewLifecycleOwner) { items ->
            val adapter = recyclerView.adapter as SearchProgramAdapter
            adapter.submitList(items)
        }
    }

    /** Opens the clicked program through the shared view model, which also tracks the click. */
    private fun SearchViewModel.selectItem(item: SearchItem, clickEvent: ClickEvent) =
        clickItem(requireContext(), item, clickEvent)

    /** The program rows of the current results, with a load-more row while more pages remain. */
    private val SearchViewModel.programResults: ProgramResults
        get() = ProgramResults(
            uiState.liveData.map { uiState ->
                val programs = uiState.search.typedListResults?.programs
                // A null typedListResults or programs gives an empty list; each program keeps its
                // index in the list, the programs tab title as its section title and the current
                // query.
                val items: List<SearchItem> = programs?.items.orEmpty().mapIndexed { index, program ->
                    SearchItem.SearchProgramItem(program, index, getString(R.string.search__tabs__programs), uiState.search.query)
                }
                // Example: three programs with hasMore true give four rows, the last being
                // SearchLoadMoreItem; with hasMore false or null, only the three program rows
                // remain.
                if (programs?.hasMore == true) items + SearchItem.SearchLoadMoreItem else items
            }
        )

    /**
     * programResults builds a new instance and a new mapped LiveData on each access, so it is read
     * only once, in onViewCreated.
     */
    private class ProgramResults(val items: LiveData<List<SearchItem>>)

    companion object
}
