/*
 * Hosts one scrolling content page. onCreate turns the fragment arguments into PageArgs.
 * onViewCreated gives the view model a ContentPageConfig, wires the adapter callbacks to the
 * private open* methods and observes the page state. Each scroll updates impression tracking, the
 * toolbar alpha and the tint opacity in the activity-shared color view model. Live panel players
 * are prepared only while their centre lies inside the list; this is rechecked when scrolling
 * stops and on resume, and the players are torn down on pause.
 */
package se.tv4.tv4play.ui.mobile.page

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.os.bundleOf
import androidx.core.view.children
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.navigation.NavOptions
import androidx.navigation.Navigation
import fi.welnevik.R
import kotlin.math.max
import listeners.RetryClickListener
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import se.tv4.tv4play.api.remoteconfig.RemoteConfigCache
import se.tv4.tv4play.api.storage.PlayerSettingsStore
import se.tv4.tv4play.api.storage.UserStore
import se.tv4.tv4play.domain.model.content.page.PagePanelSource
import se.tv4.tv4play.domain.model.content.page.PageType
import se.tv4.tv4play.domain.model.content.favorite.FavoriteAsset
import se.tv4.tv4play.services.tracking.TrackingManager
import se.tv4.tv4play.services.tracking.events.PageEvent
import se.tv4.tv4play.services.tracking.impression.ImpressionCache
import se.tv4.tv4play.ui.common.channels.ChannelMoreInfoConfig
import se.tv4.tv4play.ui.common.color.UIColorViewModel
import se.tv4.tv4play.ui.common.contextmenu.ContextMenuConfig
import se.tv4.tv4play.ui.common.page.models.ContentPageBackgroundFallback
import se.tv4.tv4play.ui.common.page.models.ContentPageConfig
import se.tv4.tv4play.ui.common.page.models.ContentPageItem
import se.tv4.tv4play.ui.common.page.models.ContentPageLimits
import se.tv4.tv4play.ui.common.player.CardPlayer
import se.tv4.tv4play.ui.common.player.PlayerLauncher
import se.tv4.tv4play.ui.common.tracking.trackImpressions
import se.tv4.tv4play.ui.common.util.device.isTablet
import se.tv4.tv4play.ui.mobile.BaseFragment
import se.tv4.tv4play.ui.mobile.cdp.CdpLauncher
import se.tv4.tv4play.ui.mobile.channels.ChannelMoreInfoFragmentMobile
import se.tv4.tv4play.ui.mobile.channels.ChannelMoreInfoFragmentTablet
import se.tv4.tv4play.ui.mobile.contextmenu.ContextMenuFragment
import se.tv4.tv4play.ui.mobile.page.adapter.ContentPageAdapter
import se.tv4.tv4play.ui.mobile.page.adapter.ContentPageAdapterCallbacks
import se.tv4.tv4play.ui.mobile.page.adapter.holders.LivePanelViewHolder
import se.tv4.tv4play.ui.mobile.page.decorators.ContentPageItemMarginDecoration
import se.tv4.tv4play.ui.mobile.showall.ShowAllActivity
import se.tv4.tv4play.ui.mobile.toolbar.ToolbarViewModel
import se.tv4.tv4play.ui.mobile.search.pages.SearchContentPageActivity
import se.tv4.tv4play.ui.mobile.main.BottomNavigationActivity
import se.tv4.tv4play.ui.mobile.upsell.UpsellMessageFragment
import se.tv4.tv4playtab.databinding.FragmentContentPageBinding
import timber.log.Timber

@StabilityInferred(parameters = 0)
class ContentPageFragment : BaseFragment() {
    /**
     * Holds the page id, page type name and display title, resolved once in onCreate; pagePath,
     * the view model config and the PagePanelSource values built later all read from it.
     */
    data class PageArgs(val pageId: String, val pageTypeId: String, val pageTitle: String)

    companion object {
        /**
         * Stores the values under the literal keys "id", "type" and "title"; the adapter setup in
         * onViewCreated reads the "id" key back directly.
         */
        fun newInstance(pageId: String, pageTypeId: String, pageTitle: String): ContentPageFragment {
            val arguments = bundleOf(
                "id" to pageId,
                "type" to pageTypeId,
                "title" to pageTitle
            )
            val fragment = ContentPageFragment()
            fragment.arguments = arguments
            return fragment
        }
    }

    /**
     * Assigned in onCreate, so reading it (or pagePath) before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var pageArgs: PageArgs

    /**
     * Scoped to this fragment, while the two view models below are shared with the host activity,
     * so state set on them here outlives this fragment's view; onDestroyView puts the toolbar and
     * color back.
     */
    internal val viewModel: MobileContentPageViewModel by viewModel()
    internal val toolbarViewModel: ToolbarViewModel by sharedViewModel()
    internal val colorViewModel: UIColorViewModel by sharedViewModel()

    private val trackingManager by inject<TrackingManager>()
    private val impressionCache by inject<ImpressionCache>()
    private val urlLauncher by inject<ContentPageUrlLauncher>()
    private val userStore by inject<UserStore>()
    private val playerSettingsStore by inject<PlayerSettingsStore>()
    private val cardPlayer: CardPlayer by inject()
    private val remoteConfigCache: RemoteConfigCache by inject()
    private val playerLauncher: PlayerLauncher by inject()

    /**
     * Registered as a field initializer because activity-result launchers must be registered
     * before the fragment is created; a player that finishes with RESULT_OK makes the view model
     * clear continue-watching.
     */
    private val resultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result?.resultCode == Activity.RESULT_OK) {
            viewModel.clearContinueWatching()
        }
    }

    //adapter
    internal lateinit var contentsAdapter: ContentPageAdapter

    //view
    internal var binding: FragmentContentPageBinding? = null

    /**
     * Maps the start page id to "/", the news page id to "/news" and any other page to
     * "/discover/<title>", e.g. a page titled "Sport" gives "/discover/Sport"; it is used both as
     * the tracked page name and in PagePanelSource.
     */
    private val pagePath: String
        get() {
            val args = pageArgs
            return when (args.pageId) {
                getString(R.string.content_page_id_start) -> "/"
                getString(R.string.content_page_id_news) -> "/news"
                else -> "/discover/${args.pageTitle}"
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments.let {
            // A missing arguments bundle or key falls back to an empty string rather than null.
            val pageId = it?.getString(getString(R.string.content_page_arg_key_page_id)) ?: ""
            val pageTypeId = it?.getString(getString(R.string.content_page_arg_key_type_id)) ?: ""
            // The start and news pages always take their localized title from resources, ignoring
            // any title argument; other pages use the argument, or "" when it is absent.
            val pageTitle = if (pageId == getString(R.string.content_page_id_start)) {
                getString(R.string.start_page__title)
            } else if (pageId == getString(R.string.content_page_id_news)) {
                getString(R.string.news_page__title)
            } else {
                it?.getString(getString(R.string.content_page_arg_key_title)) ?: ""
            }
            pageArgs = PageArgs(
                pageId = pageId,
                pageTypeId = pageTypeId,
                pageTitle = pageTitle
            )
        }

        // Both listeners are bound to this fragment's lifecycle, so results delivered under these
        // keys reach it only while it is at least started.
        parentFragmentManager.setFragmentResultListener(
            "RESULT_DELETED_FROM_CW",
            this,
            ContentPageListener(this, 1)
        )
        parentFragmentManager.setFragmentResultListener(
            "RESULT_MARKED_AS_SEEN",
            this,
            ContentPageListener(this, 2)
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated without attaching to the container, since the fragment framework attaches the
        // returned root itself.
        val contentPageBinding = FragmentContentPageBinding.inflate(inflater, container, false)
        // Kept in a nullable field so it can be released in onDestroyView; the !! reads elsewhere
        // rely on running between these two callbacks.
        binding = contentPageBinding

        return contentPageBinding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Restores a fully opaque toolbar with no background color, or a default ToolbarState when
        // none exists, because the scroll listener below changes alpha on the activity-shared
        // state.
        toolbarViewModel.toolbarState.value =
            toolbarViewModel.toolbarState.value?.copy(alpha = 1f, backgroundColor = null)
                ?: ToolbarViewModel.ToolbarState()
        colorViewModel.resetToInitialColor()
        binding = null
    }

    override fun onPause() {
        // Releases the card player before the superclass pause runs.
        cardPlayer.release()
        super.onPause()

        // Clearing the impression cache lets impressions be counted again after resume.
        impressionCache.clear()
        with(binding!!) {
            // Only list children whose holder is a LivePanelViewHolder have a player to destroy;
            // other rows are skipped.
            recyclerView.children.forEach { child ->
                val itemView = recyclerView.findContainingItemView(child) ?: return@forEach
                (recyclerView.getChildViewHolder(itemView) as? LivePanelViewHolder)?.let { holder ->
                    Timber.d("onPause() -> destroyAndCleanupPlayer()")
                    holder.binding.livePanelRecycler.destroyAndCleanupPlayer()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume() // set called to true

        // A page view is tracked on every resume, not only on the first display.
        trackingManager.trackPageEvent(pageEvent = PageEvent.PageViewEvent(pageName = pagePath))

        // Re-prepares live panels whose players onPause destroyed, if they are still on screen.
        updateVisiblePlayers(binding!!.recyclerView)
        binding!!.recyclerView.trackImpressions(trackingManager, impressionCache)
        // Page loading is triggered from resume, so returning to the page reloads it through the
        // view model.
        viewModel.loadPageFromResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val startPage = pageArgs.pageTitle
        toolbarViewModel.setTitle(startPage)
        colorViewModel.resetToInitialColor()
        // pageTypeId must equal the name of a PageType constant, since Enum.valueOf throws
        // IllegalArgumentException for any other string, including the empty default from
        // onCreate.
        val pageType = PageType.valueOf(pageArgs.pageTypeId)

        // The config must be set before the page state is observed at the end of this method, as
        // it carries the page id, type and tracking path that the view model loads with.
        viewModel.config = ContentPageConfig(
            pageId = pageArgs.pageId,
            pageType = pageType,
            pageTrackingName = pagePath,
            panelLimits = ContentPageLimits(
                panelItemLimit = 10,
                programItemLimit = 48
            ),
            backgroundFallback = ContentPageBackgroundFallback(
                colorViewModel.initialColor,
                pageArgs.pageId == getString(R.string.content_page_id_news)
            )
        )
        // The local copy shadows the field so the setup below uses one non-null binding.
        val binding = binding!!

        // The refresh listener is attached but the widget starts disabled, so pull-to-refresh is
        // inactive until something enables it.
        with(binding.pullToRefreshWidget) {
            setOnRefreshListener(ContentPageListener(this@ContentPageFragment, 0))
            isEnabled = false
        }

        binding.errorStateLayout.retryButton.setOnClickListener(RetryClickListener(this, 26))

        // Bridges the adapter to this fragment: each callback is a bound reference to one of the
        // private methods below, so taps on rows run with this fragment's page context.
        val recyclerViewActions = object : ContentPageAdapterCallbacks {
            override val openPageAction = this@ContentPageFragment::openPage
            override val assetIdAction = this@ContentPageFragment::openCdp
            override val assetClickAction = this@ContentPageFragment::openPlayer
            override val featuredAction = this@ContentPageFragment::openContextMenu
            override val channelEpgAction = this@ContentPageFragment::openMoreInfoModal
            override val retryAction = this@ContentPageFragment::openUpsellMessage
            override val sectionClickAction = this@ContentPageFragment::openUrl
            override val channelClickAction = this@ContentPageFragment::openShowAll
            override val moreInfoAction = this@ContentPageFragment::toggleIsFavorite
            override val pageItemHandler = ContentPageActionHandler(this@ContentPageFragment, 0)
            override val panelItemHandler = ContentPageActionHandler(this@ContentPageFragment, 1)
            override val itemClickHandler = ContentPageStateHandler(this@ContentPageFragment, 1)
            override val loadMoreAction = ContentPageStateHandler(this@ContentPageFragment, 1)
        }

        // The page id here is read from the raw "id" argument, falling back to "" when absent.
        contentsAdapter = ContentPageAdapter(
            userStore,
            playerSettingsStore,
            trackingManager,
            impressionCache,
            remoteConfigCache,
            cardPlayer,
            lifecycle,
            arguments?.getString("id") ?: "",
            recyclerViewActions
        )

        // Setup recyclerView
        val recyclerView: RecyclerView = binding.recyclerView
        // The grid width comes from a resource, so it can differ per screen configuration.
        val spanCount = recyclerView.resources.getInteger(R.integer.content_page_grid_span)

        GridLayoutManager(activity, spanCount).apply {
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    // Program cells take one span and every other item fills the row; with a span
                    // count of 3, three program cells share a row while a panel takes a whole row.
                    return if (contentsAdapter.currentList[position].type == ContentPageItem.ItemType.PROGRAM_CELL) {
                        1
                    } else {
                        spanCount
                    }
                }
            }
            recyclerView.layoutManager = this
        }

        recyclerView.adapter = contentsAdapter
        // Without an item animator, list updates swap rows without change animations.
        recyclerView.itemAnimator = null
        // Removes any scroll listeners already on the list before the three below are added.
        recyclerView.clearOnScrollListeners()

        val scrollOffsetMultiplier = 3 // the scroll offset, in list heights, at which the main tint wears off

        // Calculate the opacity of the main tint when scrolling the content page, null while the list has no height
        fun calculateMainTintOpacityByScroll(rv: RecyclerView, dy: Int): Float? {
            val defaultOpacity = 1f // currently 100%
            // The running offset is kept in the view model as the sum of all dy values received,
            // rather than being recomputed from the list on every event.
            viewModel.scrollPosition += dy

            // get scroll offset when fragment detached, otherwise just keep adding to scroll offset
            val currentScrollOffset: Float = if (isDetached) {
                // While detached, the offset is read from the list itself instead of the
                // accumulated value.
                recyclerView.computeVerticalScrollOffset().toFloat()
            } else {
                viewModel.scrollPosition
            }

            val height = rv.height
            // A list that has not been laid out yet has zero height; returning null makes the
            // caller skip the tint update.
            if (height == 0) {
                return null
            }
            val allowedMargin = height.toFloat()
            // Opacity stays at 1 until the offset reaches one list height and falls to 0 at three
            // list heights.
            val fadeEnd = (scrollOffsetMultiplier * height).toFloat()
            val totalScrollableHeight = (recyclerView.computeVerticalScrollRange()).toFloat()

            // a short list, or an offset below one list height, keeps the default opacity
            if (totalScrollableHeight < fadeEnd || currentScrollOffset < allowedMargin) {
                return defaultOpacity
            }
            return if (currentScrollOffset > fadeEnd) {
                0f
            } else {
                // Linear fade between the two limits; with a height of 1000 the limits are 1000
                // and 3000, so an offset of 2000 gives 1 - 1000/2000 = 0.5.
                1 - (currentScrollOffset - allowedMargin) / (fadeEnd - allowedMargin)
            }
        }

        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {

            // A quarter of the screen height in pixels, e.g. 500 on a 2000 px tall screen.
            private val scrollThreshold = (recyclerView.resources.displayMetrics.heightPixels / 4).toFloat()

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                recyclerView.trackImpressions(trackingManager, impressionCache)
                val toolbarType = toolbarViewModel.toolbarState.value?.type
                // Only transparent and fading-gradient toolbars fade; other toolbar types keep
                // their alpha.
                if (toolbarType == ToolbarViewModel.ToolbarType.TRANSPARENT || toolbarType == ToolbarViewModel.ToolbarType.FADING_GRADIENT) {
                    // Alpha falls linearly from 1 at the top to 0 at the threshold and is clamped
                    // there; with a 500 px threshold, an offset of 250 gives 0.5 and any offset
                    // from 500 on gives 0.
                    val fade = max(1f - recyclerView.computeVerticalScrollOffset() / scrollThreshold, 0f)
                    toolbarViewModel.toolbarState.value = toolbarViewModel.toolbarState.value?.copy(alpha = fade)
                        ?: ToolbarViewModel.ToolbarState(alpha = fade)
                }
            }
        })

        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) {
                // Skips the update while the opacity cannot be computed yet.
                val proportion = calculateMainTintOpacityByScroll(rv, dy) ?: return
                colorViewModel.setTintWithBackgroundAlpha(proportion)
            }
        })

        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Players are rechecked only once scrolling stops, not on each scroll step.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    updateVisiblePlayers(this@ContentPageFragment.binding!!.recyclerView)
                }
            }
        })

        recyclerView.addItemDecoration(ContentPageItemMarginDecoration())

        // Observing with the view lifecycle owner stops delivery when the view is destroyed, even
        // though the fragment itself lives on.
        viewModel.pageStateLiveData.observe(viewLifecycleOwner, ContentPageStateHandler(this, 0))
    }

    private fun openPage(id: String, type: PageType, title: String?) {
        // The news check must come first, since the general branch also matches a
        // BottomNavigationActivity.
        if (activity is BottomNavigationActivity && id == "news") {
            //news page is a special case, opened single top to avoid stacking multiple news pages
            val navController = Navigation.findNavController(requireActivity(), R.id.nav_host_fragment)
            // With single top, navigating to news while it is already the current destination does
            // not push another copy.
            val args = NavOptions.Builder().setLaunchSingleTop(true).build()
            navController.navigate(R.id.news, null, args)
        } else if (activity is BottomNavigationActivity) {
            //standard path for other pages
            Navigation.findNavController(binding!!.root)
                .navigate(ContentPageFragmentDirections.actionToContentPage(id, type.name, title.orEmpty()))
        } else {
            // Launch the content page view as its own activity if the current activity
            // isn't a BottomNavigationActivity
            SearchContentPageActivity.start(requireContext(), id, type.toString(), title ?: "")
        }
    }

    private fun openCdp(id: String) {
        CdpLauncher.launch(requireContext(), id)
    }

    /**
     * The panel and page context travels with the player launch, and the result comes back through
     * resultLauncher.
     */
    private fun openPlayer(assetId: String, panelId: String, panelTitle: String) {
        playerLauncher.launch(
            context = binding!!.root.context,
            assetId = assetId,
            pagePanelSource = PagePanelSource(panelId, pageArgs.pageId, panelTitle, pagePath, null),
            launcher = resultLauncher
        )
    }

    /**
     * The menu gets the same panel source as the player, so actions from it carry the page path
     * and panel title.
     */
    private fun openContextMenu(config: ContextMenuConfig, panelId: String, panelTitle: String) {
        val contextMenuFragment = ContextMenuFragment.newInstance(
            config,
            PagePanelSource(panelId, pageArgs.pageId, panelTitle, pagePath, null)
        )
        if (!contextMenuFragment.isAdded) {
            contextMenuFragment.show(parentFragmentManager, "ContextMenuFragment")
        }
    }

    private fun openMoreInfoModal(config: ChannelMoreInfoConfig) {
        val context = requireContext()
        // The dialog class depends on whether the device is a tablet; an existing dialog found
        // under the shared tag is reused, otherwise a new one is created with the config in its
        // arguments.
        val channelFragment: DialogFragment =
                if (context.isTablet()) {
                    parentFragmentManager.findFragmentByTag("ChannelSelectedEpgContentFragment") as ChannelMoreInfoFragmentTablet?
                            ?: ChannelMoreInfoFragmentTablet().also {
                                it.arguments = bundleOf("se.tv4.tv4play.bundle.ARG_KEY_CONFIG" to config)
                            }
                } else {
                    parentFragmentManager.findFragmentByTag("ChannelSelectedEpgContentFragment") as ChannelMoreInfoFragmentMobile?
                            ?: ChannelMoreInfoFragmentMobile().also {
                                it.arguments = bundleOf("se.tv4.tv4play.bundle.ARG_KEY_CONFIG" to config)
                            }
                }
        // A reused dialog that is already added is not shown a second time.
        if (!channelFragment.isAdded) {
            channelFragment.show(parentFragmentManager, "ChannelSelectedEpgContentFragment")
        }
    }

    private fun openUrl(link: String?, url: String?) {
        // A link takes precedence over a url, and when both are null nothing happens.
        if (link != null) {
            urlLauncher.openUrl(requireContext(), link)
        } else if (url != null) {
            urlLauncher.openUrlOther(requireContext(), url)
        }
    }

    /**
     * The show-all screen opens as its own activity with this page's panel source.
     */
    private fun openShowAll(panelId: String, panelTitle: String) {
        ShowAllActivity.start(
            requireContext(),
            PagePanelSource(panelId, pageArgs.pageId, panelTitle, pagePath, null)
        )
    }

    /**
     * Only passes the arguments on, swapping their order for the view model's signature.
     */
    private fun toggleIsFavorite(asset: FavoriteAsset, isFavorite: Boolean) {
        viewModel.toggleIsFavorite(isFavorite, asset)
    }

    /**
     * Iterate through all the visible child Views in the recyclerView. Then find all the
     * LivePanelViewHolder Views and check if their vertical center is inside the recyclerView
     * bounds. Prepare for playback if all good. Otherwise we must destroy and cleanup
     * the player.
     */
    private fun updateVisiblePlayers(recyclerView: RecyclerView) {
        recyclerView.children.forEach { child ->
            val itemView = recyclerView.findContainingItemView(child) ?: return@forEach
            val livePanelViewHolder =
                recyclerView.getChildViewHolder(itemView) as? LivePanelViewHolder ?: return@forEach
            val holderView = livePanelViewHolder.itemView
            // The centre is the view's top plus half its height, e.g. y = -100 with height 300
            // gives 50, which is inside the list, while y = -200 gives -50, which is outside.
            val centerPosition = holderView.y + holderView.height / 2

            // The check uses the list's own height, so a panel counts as visible while its centre
            // lies between the list's top and bottom edges.
            val isValidPlayerRender = centerPosition >= 0.toFloat() &&
                    centerPosition <= binding!!.recyclerView.height.toFloat()

            val livePanelRecycler = livePanelViewHolder.binding.livePanelRecycler
            if (isValidPlayerRender) {
                Timber.d("onResume() -> prepareForPlayback()")
                livePanelRecycler.prepareForPlayback()
            } else {
                Timber.d("onPause() -> destroyAndCleanupPlayer()")
                livePanelRecycler.destroyAndCleanupPlayer()
            }
        }
    }

    /**
     * An upsell dialog already registered under the tag is reused as is, so the title and
     * description passed in are used only when a new one is created.
     */
    internal fun openUpsellMessage(title: String, description: String?) {
        // get or create new fragment
        val upsellMessageFragment = parentFragmentManager.findFragmentByTag(
            "UpsellMessageFragment"
        ) as UpsellMessageFragment? ?: UpsellMessageFragment.newInstance(title, description)
        // show dialog
        if (!upsellMessageFragment.isAdded) upsellMessageFragment.show(
            parentFragmentManager, "UpsellMessageFragment"
        )
    }
}
