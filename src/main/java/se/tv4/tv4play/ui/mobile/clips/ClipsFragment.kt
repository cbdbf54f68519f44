/*
 * Shows the clips page as a list and sends its page-view tracking. onCreateView inflates the view
 * binding, and onViewCreated builds the ClipsPageAdapter from the click handlers, a
 * ClipsFragmentActions instance and loadMorePanels, then subscribes that same actions object to
 * the view model's combined state. On each onResume, bindPage passes the current pageId to the
 * adapter and the favorites tracking, and records a page view. Because the adapter is assigned in
 * onViewCreated, bindPage depends on the lifecycle running onViewCreated before onResume.
 */
package se.tv4.tv4play.ui.mobile.clips

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.velnodex.admanagement.DispatchingListener
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import se.tv4.tv4play.services.tracking.TrackingManager
import se.tv4.tv4play.services.tracking.events.PageEvent
import se.tv4.tv4play.services.tracking.impression.ImpressionCache
import se.tv4.tv4play.ui.common.favorites.FavoritesViewModel
import se.tv4.tv4play.ui.common.player.PlayerLauncher
import se.tv4.tv4play.ui.mobile.BaseFragment
import se.tv4.tv4play.ui.mobile.clips.adapters.ClipsPageAdapter
import se.tv4.tv4play.ui.mobile.clips.decorators.VerticalSpacingDecorator
import se.tv4.tv4playtab.databinding.FragmentClipsBinding
import timber.log.Timber

class ClipsFragment : BaseFragment() {

    /**
     * Koin resolves these dependencies lazily, on first access.
     */
    private val trackingManager: TrackingManager by inject()
    private val impressionCache: ImpressionCache by inject()
    internal val playerLauncher: PlayerLauncher by inject()

    internal val clipsPageViewModel: ClipsPageViewModel by viewModel()
    private val favoritesViewModel: FavoritesViewModel by viewModel()

    /**
     * Stays null until onCreateView and is read with !!, so it may only be used after the view has
     * been inflated.
     */
    internal var binding: FragmentClipsBinding? = null

    /**
     * Assigned in onViewCreated; bindPage reads it and would throw if it ran earlier.
     */
    lateinit var pageAdapter: ClipsPageAdapter
    /**
     * While this is null, bindPage returns without doing anything.
     */
    internal var pageId: String? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentClipsBinding.inflate(inflater, container, false)

        return binding!!.root
    }

    private fun loadMorePanels() {
        // The cast requires pagesState to hold a ClipsPagePagesState here; a null or different
        // value would throw.
        val state = clipsPageViewModel.pagesState.value as ClipsPageViewModel.ClipsPagePagesState
        val id = state.selectedPage?.id
        if (id == null) {
            Timber.d("No page to fetch more panels for")
            return
        }

        // The flag is cleared before the selected page's panels are requested, marking this as a
        // load-more rather than a new-pages request.
        clipsPageViewModel.isNewPagesRequest = false
        clipsPageViewModel.pageUseCase.loadMorePanels(id)
    }

    internal fun bindPage() {
        val currentPageId = pageId ?: return

        pageAdapter.pageId = currentPageId
        favoritesViewModel.trackingParams = FavoritesViewModel.TrackingParams(currentPageId)
        // This runs on every resume, so each return to the fragment with a known page id sends
        // another page view.
        trackingManager.trackPageEvent(PageEvent.PageViewEvent(currentPageId))
    }


    override fun onResume() {
        super.onResume()
        bindPage()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // The index selects which callback the shared handler class performs
        val openPlayerClickHandler = ClipsClickHandler(this, 0)
        val moreOptionsClickHandler = ClipsClickHandler(this, 1)

        val pageAdapterActions = ClipsFragmentActions(this)



        pageAdapter = ClipsPageAdapter(
            trackingManager,
            impressionCache,
            pageAdapterActions::onPageClicked,
            openPlayerClickHandler,
            moreOptionsClickHandler,
            pageAdapterActions::onShowAllClicked,
            ::loadMorePanels,
            pageAdapterActions::onLoadMoreClicked,
            true,
        )


        binding!!.apply {
            recyclerView.apply {
                layoutManager = LinearLayoutManager(this@ClipsFragment.requireContext())
                adapter = pageAdapter
                // A null item animator turns off the RecyclerView's change animations.
                itemAnimator = null

                addItemDecoration(VerticalSpacingDecorator())
            }

            pullToRefreshWidget.apply {
                setOnRefreshListener(DispatchingListener(this@ClipsFragment, 2))
                // The refresh listener is installed, but the widget starts disabled, so the pull
                // gesture is not offered.
                isEnabled = false
            }
        }

        // The observer is tied to the view lifecycle, so state updates stop reaching the actions
        // object once the view is destroyed.
        clipsPageViewModel.combinedState.observe(viewLifecycleOwner, pageAdapterActions)
    }

}
