/*
 * Shows search suggestions in a scrolling list, using a view model shared with the host screen.
 * onViewCreated sets the layout manager, scroll-driven impression tracking, bottom spacing and a
 * UI state observer. onStart then attaches a fresh adapter and asks the view model for
 * suggestions. Whenever the adapter inserts items, the list jumps to its first position.
 */
package se.tv4.tv4play.ui.mobile.search.suggestions

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import fi.welnevik.R
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import se.tv4.tv4play.services.tracking.TrackingManager
import se.tv4.tv4play.services.tracking.impression.ImpressionCache
import se.tv4.tv4play.ui.common.tracking.trackImpressions
import se.tv4.tv4play.ui.mobile.player.voting.StateObserver
import se.tv4.tv4play.ui.mobile.cdp.adapter.CdpClickHandler
import se.tv4.tv4play.ui.mobile.search.SearchViewModel
import se.tv4.tv4play.ui.mobile.search.simple.SearchSimpleItemsAdapter
import se.tv4.tv4play.ui.tv.lists.basic.LastItemBottomSpacingDecoration
import se.tv4.tv4playtab.databinding.FragmentSearchSuggestionsBinding

class SearchSuggestionsFragment : Fragment() {
    internal var binding: FragmentSearchSuggestionsBinding? = null
    private val impressionCache: ImpressionCache by inject()
    private val trackingManager: TrackingManager by inject()

    internal val searchViewModel: SearchViewModel by sharedViewModel()

    /**
     * Runs on every insertion and scrolls to position 0 with zero offset, so a new batch is shown
     * from the top. It does nothing when the layout manager is not a LinearLayoutManager.
     */
    private val scrollToTopObserver = object : RecyclerView.AdapterDataObserver() {
        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
            val manager = binding?.allResultsRecycler?.layoutManager
            if (manager !is LinearLayoutManager) return

            manager.scrollToPositionWithOffset(0, 0)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = FragmentSearchSuggestionsBinding.inflate(inflater)
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Empties the injected impression cache once the list it served is gone.
        impressionCache.clear()
    }

    override fun onStart() {
        super.onStart()
        // Each start builds a new adapter and registers the scroll-to-top observer on it. Its
        // callback clears the search history through the view model.
        binding!!.allResultsRecycler.adapter = SearchSimpleItemsAdapter(CdpClickHandler(this, 8)) {
            searchViewModel.clearSearchHistory()
        }.apply { registerAdapterDataObserver(scrollToTopObserver) }
        // Called after the adapter is attached and observed, so any later insertions into it
        // scroll the list to the top.
        searchViewModel.fetchSuggestions()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding!!.apply {
            allResultsRecycler.apply {
                layoutManager = LinearLayoutManager(requireContext())
                addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        // Checks impressions on every scroll step, using the injected tracking
                        // manager and cache.
                        recyclerView.trackImpressions(trackingManager, impressionCache)
                    }
                })
                val bottomSpacing = resources.getDimensionPixelSize(R.dimen.list_bottom_spacing)
                addItemDecoration(LastItemBottomSpacingDecoration(bottomSpacing))
                // Jump back to the top whenever new suggestions are inserted
                (adapter as? SearchSimpleItemsAdapter)?.registerAdapterDataObserver(scrollToTopObserver)
            }
        }

        val stateObserver = StateObserver(this, 11)
        // Tied to the view lifecycle, so state updates stop when the view is destroyed, even if
        // the fragment lives on.
        searchViewModel.uiState.liveData.observe(viewLifecycleOwner) { uiState ->
            stateObserver(uiState)
        }
    }
}
