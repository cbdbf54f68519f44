/*
 * Shows a content detail page as one grid-based RecyclerView whose rows come from a view model
 * shared with the host activity, and routes the interactions the row adapter reports back to that
 * view model or to other screens. onCreateView builds the view binding by hand. onViewCreated sets
 * up the grid, the decorations and impression tracking, then feeds the view model's pageItems into
 * the adapter and collects its one-off actions to show dialogs, toasts or start playback. The
 * adapter is given function references to this fragment's private handlers, so a tap goes from
 * adapter to handler to view model. Some handlers emit into the view model's mutableActions, and
 * that action comes back through the same collector. binding exists only between onCreateView and
 * onDestroyView.
 */
package se.tv4.tv4play.ui.mobile.cdp

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import fi.welnevik.R
import tracking.ClickEventTracker
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import se.tv4.tv4play.api.storage.UserStore
import se.tv4.tv4play.domain.model.content.page.PagePanelSource
import se.tv4.tv4play.domain.model.content.page.PageType
import se.tv4.tv4play.domain.model.content.recommendation.RecommendedAsset
import se.tv4.tv4play.domain.model.content.series.SeriesWithCdpContent
import se.tv4.tv4play.domain.model.content.series.SortOrder
import se.tv4.tv4play.services.tracking.TrackingManager
import se.tv4.tv4play.services.tracking.events.ClickEvent
import se.tv4.tv4play.services.tracking.impression.ImpressionCache
import se.tv4.tv4play.ui.common.color.UIColorViewModel
import se.tv4.tv4play.ui.common.contextmenu.ContextMenuConfig
import se.tv4.tv4play.ui.common.favorites.FavoritesViewModel
import se.tv4.tv4play.ui.common.player.PlayerLauncher
import se.tv4.tv4play.ui.common.player.trailer.TrailerPlayerActivity
import se.tv4.tv4play.ui.common.tracking.trackImpressions
import se.tv4.tv4play.ui.common.util.device.DeviceClass
import se.tv4.tv4play.ui.common.util.device.isTablet
import se.tv4.tv4play.ui.mobile.cdp.adapter.CdpPageAdapter
import se.tv4.tv4play.ui.mobile.cdp.adapter.CdpSeasonSelectorFragment
import se.tv4.tv4play.ui.mobile.cdp.adapter.decorators.HorizontalPaddingDecorator
import se.tv4.tv4play.ui.mobile.cdp.adapter.decorators.VerticalPaddingDecorator
import se.tv4.tv4play.ui.mobile.cdp.model.CdpPageItemType
import se.tv4.tv4play.ui.mobile.cdp.viewmodel.CdpPageTab
import se.tv4.tv4play.ui.mobile.cdp.viewmodel.CdpViewModel
import se.tv4.tv4play.ui.mobile.cdp.voting.EliminationLoginPromptFragment
import se.tv4.tv4play.ui.mobile.cdp.voting.EliminationSuccessFragment
import se.tv4.tv4play.ui.mobile.cdp.voting.EliminationVoteBudgetSpentFragment
import se.tv4.tv4play.ui.mobile.cdp.voting.EliminationVotingFragment
import se.tv4.tv4play.ui.mobile.cdp.voting.SurveyLoginPromptFragment
import se.tv4.tv4play.ui.mobile.contextmenu.ContextMenuFragment
import se.tv4.tv4play.ui.mobile.search.pages.SearchContentPageActivity
import se.tv4.tv4play.ui.mobile.showall.ShowAllActivity
import se.tv4.tv4play.ui.mobile.upsell.UpsellMessageFragment
import se.tv4.tv4play.ui.mobile.util.isLandscape
import se.tv4.tv4playtab.databinding.CellContentPageUpgradePackageBinding
import se.tv4.tv4playtab.databinding.FragmentCdpBinding

/**
 * Hosts the page list and turns the adapter's callbacks and the view model's actions into
 * navigation, dialogs and playback.
 */
class CdpFragment : Fragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView; the non-null assertions in onViewCreated
     * and the playback handlers depend on those calls happening while the view exists.
     */
    private var binding: FragmentCdpBinding? = null

    private val userStore: UserStore by inject()
    private val deviceClass: DeviceClass by inject()
    private val trackingManager: TrackingManager by inject()
    private val impressionCache: ImpressionCache by inject()
    private val playerLauncher: PlayerLauncher by inject()

    private val favoritesViewModel: FavoritesViewModel by viewModel()
    /**
     * Koin's sharedViewModel scopes this to the host activity, so the page state and action flow
     * are shared with other fragments of that activity and survive this fragment's view being
     * recreated.
     */
    internal val cdpViewModel: CdpViewModel by sharedViewModel()
    private val uiColorViewModel: UIColorViewModel by sharedViewModel()

    /**
     * Reset to null by releaseResources when the view is destroyed.
     */
    private var upsellTier: String? = null

    private var alertDialog: AlertDialog? = null



    /**
     * Picks the tier-specific banner title when tier has text and the generic one for null or "".
     * It reuses a dialog already registered under the class-name tag instead of creating another,
     * and shows it only if it isn't added yet. A reused dialog keeps the title and tier it was
     * first created with.
     */
    internal fun showUpsellMessage(tier: String?) {
        val title = if (!tier.isNullOrEmpty()) {
            R.string.cdp__upsell_banner_tier
        } else {
            R.string.cdp__upsell_banner
        }.let(::getString)

        val frag = childFragmentManager.findFragmentByTag(UpsellMessageFragment::class.simpleName)
            .let { it as UpsellMessageFragment? }
            ?: UpsellMessageFragment.newInstance(title, tier)

        if (!frag.isAdded) {
            frag.show(childFragmentManager, UpsellMessageFragment::class.simpleName)
        }
    }

    /**
     * Each required child is looked up by ID, and a NullPointerException naming the missing
     * resource is thrown if the layout lacks it. The root is then cast to ConstraintLayout, so the
     * layout's root must be one.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_cdp, container, false).let { view ->
            val recyclerView = ViewBindings.findChildViewById<RecyclerView>(view, R.id.recycler_view)
                ?: throw NullPointerException("Missing required view with ID: ${view.resources.getResourceName(R.id.recycler_view)}" )
            val upsellBanner = ViewBindings.findChildViewById<FrameLayout>(view, R.id.upsell_banner)
                ?: throw NullPointerException("Missing required view with ID: ${view.resources.getResourceName(R.id.upsell_banner)}" )
            val upsellInclude = ViewBindings.findChildViewById<View>(view, R.id.upsell_include)
                ?: throw NullPointerException("Missing required view with ID: ${view.resources.getResourceName(R.id.upsell_include)}" )
            val root = view as ConstraintLayout

            // The upsell include is bound separately and passed in as its own nested binding.
            binding = FragmentCdpBinding(root, recyclerView, upsellBanner, CellContentPageUpgradePackageBinding.bind(upsellInclude))
            root
        }

    /**
     * Called from onDestroyView so no tier value carries over to a recreated view.
     */
    private fun releaseResources() {
        upsellTier = null
    }

    /**
     * Created once per fragment instance, so it outlives each view. isTablet is evaluated a single
     * time here, from the injected device class. Every callback is a method reference into this
     * fragment.
     */
    private val pageAdapter = CdpPageAdapter(
        impressionTracker = trackingManager,
        impressionCache = impressionCache,
        isTablet = isTablet(deviceClass.type),
        onTabClicked = ::onTabClickListener,
        onSeasonSelectorClicked = ::onSeasonSelectorClicked,
        onSeasonOrderClicked = ::onSeasonOrderClicked,
        onLoadMoreClips = ::onLoadMoreClips,
        onLoadMoreEpisodes = ::onLoadMoreEpisodes,
        onStartPlayback = ::onStartPlayback,
        onStartTrailerPlayback = ::onStartTrailerPlayBack,
        onOpenShowAll = ::onOpenShowAll,
        onOpenContextMenu = ::onOpenContextMenu,
        onOpenCdp = ::onOpenCdp,
        onOpenPage = ::onOpenPage,
        onToggleFavourite = ::onToggleFavourite,
        onCheckIfLoggedIn = ::onCheckIfLoggedIn,
        onPollOptionSelected = ::onPollOptionSelected,
        onSurveyPollVotePlaced = ::onSurveyPollVotePlaced,
        onOpenUpsellMessage = ::onOpenUpsellMessage


    )

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding!!.recyclerView.apply {
            // The grid has 12 columns. Similar-title cells take horizontalNumber of them and every
            // other row takes all 12.
            val span = 12
            val context = requireContext()
            // Worked numbers: a landscape tablet uses 2 columns per cell, so 6 cells fit a row. A
            // landscape phone or portrait tablet uses 3, so 4 cells fit. A portrait phone uses 4,
            // so 3 cells fit.
            val horizontalNumber = when{
                context.isLandscape() -> when {
                    context.isTablet() -> 2
                    else -> 3
                }
                context.isTablet() -> 3
                else -> 4
            }

            layoutManager = GridLayoutManager(requireContext(), span).apply {
                spanSizeLookup = object : GridLayoutManager.SpanSizeLookup(){
                    override fun getSpanSize(position: Int): Int {
                        // Looks up the view type for each position, so only SIMILAR_TITLE items
                        // share a row and all others are full width.
                        return when (pageAdapter.getItemViewType(position)){
                            CdpPageItemType.SIMILAR_TITLE.viewType -> horizontalNumber
                            else -> span
                        }
                    }
                }
            }

            adapter = pageAdapter

            //Avoids fading transition when updating items
            itemAnimator = null

            // Impressions are re-evaluated on every scroll callback against the shared impression
            // cache.
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    recyclerView.trackImpressions(trackingManager, impressionCache)
                }
            })
            // Spacing comes entirely from these two decorators, added in this order.
            addItemDecoration(HorizontalPaddingDecorator())
            addItemDecoration(VerticalPaddingDecorator())
        }

        // Observed with viewLifecycleOwner, so list updates stop reaching the adapter once the
        // view is destroyed.
        cdpViewModel.pageItems.observe(viewLifecycleOwner) { items -> pageAdapter.submitList(items) }

        //Collect actions
        viewLifecycleOwner.lifecycleScope.launch {
            // Runs in the view's lifecycle scope and is cancelled when the view is destroyed. Each
            // action is a one-off UI effect rather than page state.
            cdpViewModel.actions.collect { action ->
                when (action) {
                    is CdpViewModel.Action.ShowSeasonSelector -> {
                        // The seasons are wrapped in a parcelable under the "ARG_SEASONS" key for
                        // the selector to read. This dialog is shown on parentFragmentManager,
                        // unlike the poll dialogs below, which use childFragmentManager.
                        CdpSeasonSelectorFragment().apply {
                            arguments = Bundle().apply {
                                val args = CdpSeasonSelectorFragment.SeasonSelectorArgs(
                                    selectedIndex = action.selectedIndex,
                                    seasons = action.seasons.map { season ->
                                        CdpSeasonSelectorFragment.SeasonData(season.id, season.title)
                                    }
                                )
                                putParcelable("ARG_SEASONS", args)
                            }
                        }.show(parentFragmentManager, "SEASON_SELECTOR")
                    }
                    is CdpViewModel.Action.ShowErrorLoadingMoreEpisodes -> {
                        // Load failures for more episodes or clips only show a short toast. The
                        // list is left as the view model last published it.
                        Toast.makeText(
                            requireContext(),
                            R.string.error_message__loading_failure__more_episodes,
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                    is CdpViewModel.Action.ShowErrorLoadingMoreClips -> {
                        Toast.makeText(
                            requireContext(),
                            R.string.error_message__loading_failure__more_clips,
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                    is CdpViewModel.Action.PlayAsset -> {
                        // Starts playback automatically with a panel source built from the root
                        // path, not from the page's own panel.
                        playerLauncher.launch(
                            context = binding!!.root.context,
                            assetId = action.assetId,
                            isAutoStarted = true,
                            pagePanelSource = PagePanelSource.fromPath("/")
                        )
                    }
                    is CdpViewModel.Action.ShowPollDialog -> {
                        // Each dialog is shown only if no fragment with its class-name tag exists
                        // yet, so repeated actions of the same type don't stack copies.
                        when (action.pollDialogueType) {
                            CdpViewModel.PollDialogueType.BUDGET_SPENT -> {
                                if (childFragmentManager.findFragmentByTag(EliminationVoteBudgetSpentFragment::class.java.simpleName) == null) {
                                    EliminationVoteBudgetSpentFragment()
                                        .show(childFragmentManager, EliminationVoteBudgetSpentFragment::class.java.simpleName)
                                }
                            }
                            CdpViewModel.PollDialogueType.VOTE_ON_ELIMINATION -> {
                                if (childFragmentManager.findFragmentByTag(EliminationVotingFragment::class.java.simpleName) == null) {
                                    EliminationVotingFragment()
                                        .show(childFragmentManager, EliminationVotingFragment::class.java.simpleName)
                                }
                            }
                            CdpViewModel.PollDialogueType.ELIMINATION_VOTE_SUCCESS -> {
                                if (childFragmentManager.findFragmentByTag(EliminationSuccessFragment::class.java.simpleName) == null) {
                                    EliminationSuccessFragment()
                                        .show(childFragmentManager, EliminationSuccessFragment::class.java.simpleName)
                                }
                            }
                            CdpViewModel.PollDialogueType.LOGIN_TO_VOTE_ON_SURVEY -> {
                                if (childFragmentManager.findFragmentByTag(SurveyLoginPromptFragment::class.java.simpleName) == null) {
                                    SurveyLoginPromptFragment()
                                        .show(childFragmentManager, SurveyLoginPromptFragment::class.java.simpleName)
                                }
                            }
                            CdpViewModel.PollDialogueType.LOGIN_TO_VOTE_ON_ELIMINATION -> {
                                if (childFragmentManager.findFragmentByTag(EliminationLoginPromptFragment::class.java.simpleName) == null) {
                                    EliminationLoginPromptFragment()
                                        .show(childFragmentManager, EliminationLoginPromptFragment::class.java.simpleName)
                                }
                            }
                        }
                    }
                }
            }
        }
    }


    private fun onTabClickListener(tab: CdpPageTab) {
        cdpViewModel.selectTab(tab)
    }

    private fun onSeasonSelectorClicked() {
        // Does nothing unless the program is a series and a season is selected.
        val series = cdpViewModel.programAsset as? SeriesWithCdpContent ?: return
        val season = cdpViewModel.selectedSeason ?: return
        // The dialog isn't opened here: the action goes into the flow collected in onViewCreated,
        // which shows the selector. selectedIndex is -1 if the selected season's id isn't in
        // allSeasons.
        cdpViewModel.mutableActions.tryEmit(
            CdpViewModel.Action.ShowSeasonSelector(
                selectedIndex = series.allSeasons.indexOfFirst { it.id == season.id },
                seasons = series.allSeasons
            )
        )
    }

    private fun onSeasonOrderClicked(sortOrder: SortOrder) {
        // The order is stored before reloading so that loadSeason uses it. With no season
        // selected, only the order is stored.
        cdpViewModel.sortOrder = sortOrder
        cdpViewModel.selectedSeason?.apply { cdpViewModel.loadSeason(id) }
    }

    private fun onLoadMoreClips(assetId: String) {
        cdpViewModel.loadMoreClips(assetId)
    }

    private fun onLoadMoreEpisodes() {
        cdpViewModel.loadMoreEpisodes()
    }

    private fun onStartPlayback(assetId: String, autoPlay: Boolean, panelName: String?) {
        // Falls back to an empty title when the view model has no program asset yet.
        val title = cdpViewModel.programAsset?.title.orEmpty()
        playerLauncher.launch(
            context = binding!!.root.context,
            assetId = assetId,
            isAutoStarted = autoPlay,
            pagePanelSource = PagePanelSource(panelName.orEmpty(), "", title, cdpViewModel.panelId(), cdpViewModel.programAssetId)
        )
    }

    private fun onStartTrailerPlayBack(assetId: String) {
        startActivity(TrailerPlayerActivity.createIntent(assetId, requireContext(), true, false))
    }

    private fun onOpenShowAll(showAllTopic: String) {
        // Builds the same kind of panel source as playback, with the show-all topic in place of
        // the panel name.
        val title = cdpViewModel.programAsset?.title.orEmpty()
        ShowAllActivity.start(
            context = requireContext(),
            panelSource = PagePanelSource(showAllTopic, "", title, cdpViewModel.panelId(), cdpViewModel.programAssetId)
        )
    }

    private fun onOpenContextMenu(contextMenuConfig: ContextMenuConfig, panelName: String) {
        // Reuses a context menu already registered under its tag. A reused menu keeps the config
        // it was created with, not the one passed in now.
        val frag = childFragmentManager.findFragmentByTag(ContextMenuFragment::class.simpleName)
            .let { it as ContextMenuFragment? }
            ?: ContextMenuFragment.newInstance(contextMenuConfig, PagePanelSource.fromPath(cdpViewModel.panelId()).copy(panelName))

        if (!frag.isAdded) {
            frag.show(childFragmentManager, ContextMenuFragment::class.simpleName)
        }
    }

    private fun onOpenCdp(clickedItem: RecommendedAsset, clickEventObj: ClickEvent?) {
        // A click event is tracked only when the adapter supplies one, and always before the new
        // detail page is launched.
        clickEventObj?.let {
            ClickEventTracker.trackClick(trackingManager, clickEventObj, "clickEvent", clickEventObj)
        }
        CdpLauncher.launch(requireContext(), clickedItem.id)
    }

    private fun onOpenPage(relativeUrl: String, pageType: PageType, panelName: String?) {
        // Runs only while the fragment has a context. A null panelName is passed on as "".
        context?.let { SearchContentPageActivity.start(it, relativeUrl, pageType.toString(), panelName ?: "") }
    }

    private fun onToggleFavourite(programId: String) {
        // Delegates to the view model, which decides which program to toggle.
        cdpViewModel.toggleFavorite()
    }

    /**
     * The user counts as logged in when userStore.getUser() returns a non-empty value.
     */
    private fun onCheckIfLoggedIn(): Boolean = userStore.getUser().isNotEmpty()

    private fun onPollOptionSelected(pollId: String, optionId: String) {
        // The vote goes to the view model's poll voter. Survey votes go through
        // onSurveyPollVotePlaced instead.
        cdpViewModel.pollVoter.vote(pollId, optionId)
    }

    private fun onSurveyPollVotePlaced(pollId: String, optionId: String) {
        cdpViewModel.onSurveyPollVotePlaced(pollId, optionId)
    }

    /**
     * The adapter is detached before binding is cleared, so the long-lived pageAdapter is no
     * longer attached to the destroyed RecyclerView.
     */
    override fun onDestroyView() {
        releaseResources()
        binding?.recyclerView?.adapter = null
        binding = null
        super.onDestroyView()
    }

    /**
     * Adapter entry point for the upsell banner; it shows the same dialog as showUpsellMessage.
     */
    private fun onOpenUpsellMessage(tier: String?) {
        showUpsellMessage(tier)
    }

    companion object {
        const val ZERO = 0
    }
}
