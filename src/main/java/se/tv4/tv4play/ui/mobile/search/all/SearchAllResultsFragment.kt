/*
 * Shows the full list of search results in a vertical, scrolling list, driven by a view model
 * shared with the hosting activity. When the view is created, the recycler gets a layout manager,
 * a listener that asks for more results near the end, a listener that reports impressions on every
 * scroll, an adapter wired to a click handler, and extra space under the last item. UI state from
 * the view model goes to a state observer for as long as the view exists. The binding exists only
 * between onCreateView and onDestroyView, so view code must run inside that window.
 */
package se.tv4.tv4play.ui.mobile.search.all

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.internal.StabilityInferred
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import utils.DimensionResolver
import fi.welnevik.R
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import se.tv4.tv4play.services.tracking.TrackingManager
import se.tv4.tv4play.services.tracking.impression.ImpressionCache
import se.tv4.tv4play.ui.common.tracking.trackImpressions
import se.tv4.tv4play.ui.common.widgets.recyclerview.ThresholdScrollListenerFactory
import se.tv4.tv4play.ui.mobile.cdp.adapter.CdpClickHandler
import se.tv4.tv4play.ui.mobile.player.voting.StateObserver
import se.tv4.tv4play.ui.mobile.search.SearchViewModel
import se.tv4.tv4play.ui.mobile.search.simple.SearchSimpleItemsAdapter
import se.tv4.tv4play.ui.tv.lists.basic.LastItemBottomSpacingDecoration
import se.tv4.tv4playtab.databinding.FragmentSearchAllResultBinding

@StabilityInferred(parameters = 0)
class SearchAllResultsFragment : Fragment() {
    /**
     * Koin scopes this to the hosting activity, so other screens under the same activity share its
     * state and paging.
     */
    internal val searchViewModel by sharedViewModel<SearchViewModel>()
    private val impressionCache by inject<ImpressionCache>()
    private val trackingManager by inject<TrackingManager>()

    /**
     * Non-null only between onCreateView and onDestroyView; the !! uses below rely on that order.
     */
    internal var binding: FragmentSearchAllResultBinding? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = FragmentSearchAllResultBinding.inflate(inflater)
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared along with the view, so impressions recorded for this view do not carry over to
        // a recreated one.
        impressionCache.clear()
        binding = null
    }

    override fun onViewCreated(view: View, savedViewState: Bundle?) {
        binding!!.allResultsRecycler.run {
            layoutManager = LinearLayoutManager(requireContext())
            // Each time the factory's listener fires for the threshold of 6, the view model is
            // asked to load more results.
            val thresholdScrollListener =
                ThresholdScrollListenerFactory.toScrollThresholdListener(
                    threshold = 6,
                ) {
                    searchViewModel.loadMoreAll()
                }
            addOnScrollListener(thresholdScrollListener)
            addOnScrollListener(
                object : RecyclerView.OnScrollListener() {
                    override fun onScrolled(
                        recyclerView: RecyclerView,
                        dx: Int,
                        dy: Int,
                    ) {
                        // Runs on every scroll event.
                        recyclerView.trackImpressions(trackingManager, impressionCache)
                    }
                },
            )

            val cdpClickHandler = CdpClickHandler(this@SearchAllResultsFragment, 5)

            adapter = SearchSimpleItemsAdapter(cdpClickHandler, null)
            // Resolved against the recycler's context; the decoration adds this space only after
            // the last item.
            val spacing = DimensionResolver.resolve(this, R.dimen.list_bottom_spacing)
            addItemDecoration(LastItemBottomSpacingDecoration(spacing))
        }

        val stateObserver = StateObserver(this, 5)
        // Tied to viewLifecycleOwner, so updates stop when the view, and with it the binding, is
        // destroyed.
        searchViewModel.uiState.liveData
            .observe(viewLifecycleOwner) { stateObserver(it) }
    }

    companion object
}
