/*
 * Shows the discover pages in a grid and reloads them from DiscoverPagesViewModel on every resume.
 * The view model's RequestState is observed for the view's lifetime and passed to renderUIState.
 * That either puts the loaded pages into the adapter or shows the error layout, whose retry button
 * fetches again. Toolbar and color state come from view models shared with the activity. The
 * binding exists only between onCreateView and onDestroyView, and the adapter is created in
 * onViewCreated.
 */
package se.tv4.tv4play.ui.mobile.discover.pages

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import fi.welnevik.R
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import se.tv4.tv4play.services.tracking.TrackingManager
import se.tv4.tv4play.services.tracking.events.PageEvent
import se.tv4.tv4play.ui.common.color.UIColorViewModel
import se.tv4.tv4play.ui.common.decoration.GridItemMarginDecoration
import se.tv4.tv4play.ui.mobile.BaseActivity
import se.tv4.tv4play.ui.mobile.BaseFragment
import se.tv4.tv4play.ui.mobile.navigation.ActivityNavigator
import se.tv4.tv4play.ui.mobile.toolbar.ToolbarViewModel
import se.tv4.tv4play.services.util.RequestState
import se.tv4.tv4playtab.databinding.FragmentDiscoverPagesBinding

class DiscoverPagesFragment : BaseFragment() {

    /**
     * Both fields are null outside the view lifecycle, so render reaches them with safe calls.
     */
    private var adapter: DiscoverPagesAdapter? = null
    private var binding: FragmentDiscoverPagesBinding? = null

    private val colorViewModel: UIColorViewModel by sharedViewModel()
    private val toolbarViewModel: ToolbarViewModel by sharedViewModel()
    internal val discoverPagesViewModel: DiscoverPagesViewModel by viewModel()
    private val trackingManager: TrackingManager by inject()
    /**
     * Resolved on first use, with the hosting activity as its parameter; it is first needed when a
     * sports page is clicked.
     */
    private val navigator: ActivityNavigator by inject { parametersOf(requireActivity()) }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        (activity as? BaseActivity)?.supportActionBar?.setDisplayHomeAsUpEnabled(!toolbarViewModel.toolbarState.value!!.hideBackButton)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_discover_pages, container, false)
            .also { view ->
                binding = FragmentDiscoverPagesBinding.bind(view)
            }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so the fragment, which can outlive its view, holds no stale views.
        binding = null
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume, so returning to this screen refetches the list, resets the shared
        // color and logs another page view.
        discoverPagesViewModel.fetchPages()
        colorViewModel.resetToInitialColor()
        trackingManager.trackPageEvent(PageEvent.PageViewEvent(DISCOVER_PAGES))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        toolbarViewModel.setToolbarType(ToolbarViewModel.ToolbarType.OPAQUE)

        super.onViewCreated(view, savedInstanceState)

        // The assertion holds because onCreateView set the binding just before this.
        binding!!.let { binding ->
            with(binding.recyclerView) {
                val spanCount = resources.getInteger(R.integer.discover_grid_span)
                layoutManager = GridLayoutManager(requireContext(), spanCount)
                val spacing = resources.getDimensionPixelSize(R.dimen.grid_cell_spacing)
                val paddingTop = resources.getDimensionPixelSize(R.dimen.discover_categories_margin_top)
                addItemDecoration(GridItemMarginDecoration(spacing, paddingTop))
                // Kept in a field so render can submit lists to it; a sports page's click opens the sport
                // page with a back button.
                this@DiscoverPagesFragment.adapter = DiscoverPagesAdapter {
                    navigator.sportPage(showBackButton = true)
                }
                this.adapter = this@DiscoverPagesFragment.adapter
            }

            binding.errorStateLayout.retryButton.setOnClickListener { discoverPagesViewModel.fetchPages() }
        }

        // Tied to viewLifecycleOwner, so no state reaches render after onDestroyView clears the
        // binding.
        discoverPagesViewModel.state.observe(viewLifecycleOwner, ::render)
    }

    private fun render(state: RequestState<*>) {
        renderUIState(
            state = state,
            data = { adapter?.submitList(it.pages) },
            binding = binding?.errorStateLayout,
            noNetworkSupport = true
        )
    }

    companion object {
        /**
         * The page name sent with the page view event on each resume.
         */
        internal const val DISCOVER_PAGES = "/discover/pages"
    }
}
