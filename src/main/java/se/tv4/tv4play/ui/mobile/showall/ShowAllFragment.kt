/*
 * Shows one content panel as a paged grid, backed by a ShowAllViewModel that the Koin
 * sharedViewModel delegate scopes to the hosting activity. onViewCreated builds the adapter with a
 * load-more callback and wires the grid layout, margin decorations and scroll-driven impression
 * tracking. It then observes uiState and passes each state to a handler. The binding exists only
 * between onCreateView and onDestroyView. onResume reports a page view using the view model's
 * showAllPath, so panelSource must already be set on the shared view model.
 */
package se.tv4.tv4play.ui.mobile.showall

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import fi.welnevik.R

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

import se.tv4.tv4play.services.tracking.TrackingManager
import se.tv4.tv4play.services.tracking.events.PageEvent
import se.tv4.tv4play.services.tracking.impression.ImpressionCache
import se.tv4.tv4play.ui.common.decoration.GridItemMarginDecoration
import se.tv4.tv4play.ui.common.decoration.GridItemTopBottomMarginDecoration
import se.tv4.tv4play.ui.common.player.PlayerLauncher
import se.tv4.tv4play.ui.common.tracking.trackImpressions
import se.tv4.tv4playtab.databinding.FragmentPanelShowAllBinding

import unnamed.newShowAllGridItemSpanSizeLookup

class ShowAllFragment : Fragment() {

    private val trackingManager: TrackingManager by inject()
    private val impressionCache: ImpressionCache by inject()
    internal val playerLauncher: PlayerLauncher by inject()
    internal val viewModel by sharedViewModel<ShowAllViewModel>()

    /**
     * Non-null only between onCreateView and onDestroyView; the !! in onViewCreated relies on that
     * window.
     */
    private var binding: FragmentPanelShowAllBinding? = null
    internal lateinit var adapter: ShowAllAdapter

    /**
     * Kept so onDestroyView can dismiss it together with the view; only this module can assign it.
     */
    var alertDialog: AlertDialog? = null
        internal set

    /**
     * Passed to the adapter as its load-more callback; the view model ignores calls while a fetch
     * is still active.
     */
    private fun loadMorePanelItems() {
        viewModel.fetchMorePanelItems()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = FragmentPanelShowAllBinding.inflate(inflater, container, false).also {
        binding = it
    }.root

    /**
     * Releasing the binding stops the fragment from holding the destroyed view, and emptying the
     * impression cache lets a recreated view start impression tracking afresh.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
        impressionCache.clear()
        alertDialog?.dismiss()
        alertDialog = null
    }

    override fun onResume() {
        super.onResume()
        // showAllPath reads the view model's lateinit panelSource, so this throws if the panel
        // source was never assigned.
        trackingManager.trackPageEvent(PageEvent.PageViewEvent(viewModel.showAllPath))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // A new adapter is created each time the view is created, so the adapter never outlives
        // its RecyclerView.
        adapter = ShowAllAdapter(
            trackingManager,
            impressionCache,
            ShowAllFragmentStateHandler(this, 0),
            ShowAllFragmentStateHandler(this, 1),
            ShowAllFragmentStateHandler(this, 2),
            onLoadMorePanelItems = ::loadMorePanelItems,
        )
        binding!!.contentList.run {
            adapter = this@ShowAllFragment.adapter
            val spanCount = resources.getInteger(R.integer.show_all_grid_span)
            // The same lookup goes to the layout manager and the top/bottom decoration, so the
            // margins follow the span layout the items actually get.
            val spanSizeLookup = newShowAllGridItemSpanSizeLookup(spanCount, this)
            layoutManager = GridLayoutManager(requireContext(), spanCount).apply {
                setSpanSizeLookup(spanSizeLookup)
            }
            addItemDecoration(
                GridItemMarginDecoration(
                    spacing = resources.getDimensionPixelSize(R.dimen.grid_cell_spacing),
                )
            )
            addItemDecoration(
                GridItemTopBottomMarginDecoration(
                    spanCount = spanCount,
                    spanSizeLookup = spanSizeLookup,
                    topBottomMargin = resources.getDimensionPixelSize(R.dimen.spacing_16),
                )
            )
            // RecyclerView also calls onScrolled with zero deltas after a layout changes the
            // visible range, so impressions are checked without any user scrolling.
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    recyclerView.trackImpressions(trackingManager, impressionCache)
                }
            })
        }
        val stateHandler = ShowAllFragmentStateHandler(this, 3)
        // Tied to the view lifecycle, so updates stop when the view is destroyed, and a recreated
        // view immediately receives the latest state.
        viewModel.uiState.observe(viewLifecycleOwner) {
            stateHandler(it)
        }
    }
}
