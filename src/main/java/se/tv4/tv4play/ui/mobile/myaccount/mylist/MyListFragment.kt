/*
 * Shows the user's saved programs and clips in a grid, with an optional tab header, and switches
 * between content, empty, error and loading views. FavoritesViewModel's favoritesDelegate LiveData
 * drives those view switches. The program and clip LiveData from favoritesService are converted
 * and passed to MyListStateObserver, which feeds the rows. A reload of the selected tab runs on
 * resume, on a scroll threshold, on results from child fragments and on tab selection. binding
 * exists only between onCreateView and onDestroyView, and every state method dereferences it with
 * !!, so they must run only in that window.
 */
package se.tv4.tv4play.ui.mobile.myaccount.mylist

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.NavOptions
import androidx.navigation.Navigation
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import fi.welnevik.R
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import se.tv4.tv4play.domain.model.content.clip.Clip
import se.tv4.tv4play.domain.model.content.page.PagePanelSource
import se.tv4.tv4play.domain.model.content.program.ProgramAsset
import se.tv4.tv4play.domain.model.content.series.Series
import se.tv4.tv4play.services.tracking.TrackingManager
import se.tv4.tv4play.services.favorites.impl.FavoritesState as ServiceFavoritesState
import se.tv4.tv4play.services.tracking.events.ClickEvent
import se.tv4.tv4play.services.tracking.events.PageEvent
import se.tv4.tv4play.services.tracking.impression.ImpressionCache
import se.tv4.tv4play.ui.common.contextmenu.ContextMenuConfig
import se.tv4.tv4play.ui.common.favorites.FavoritesViewModel
import se.tv4.tv4play.ui.common.player.PlayerLauncher
import se.tv4.tv4play.ui.common.tracking.trackImpressions
import se.tv4.tv4play.ui.common.widgets.recyclerview.ThresholdScrollListenerFactory
import se.tv4.tv4play.ui.common.widgets.view.hide
import se.tv4.tv4play.ui.common.widgets.view.show
import se.tv4.tv4play.ui.mobile.BaseFragment
import se.tv4.tv4play.ui.mobile.cdp.CdpLauncher
import se.tv4.tv4play.ui.mobile.contextmenu.ContextMenuFragment
import se.tv4.tv4play.ui.mobile.myaccount.mylist.MyListAdapter.Companion.MyListTab
import se.tv4.tv4play.ui.mobile.myaccount.mylist.MyListAdapter.MyListItem
import se.tv4.tv4play.ui.mobile.myaccount.mylist.MyListAdapter.OnItemClickListener
import se.tv4.tv4play.ui.mobile.myaccount.mylist.MyListAdapter.OnTabSelectedListener
import se.tv4.tv4playtab.databinding.FragmentMyListBinding

class MyListFragment : BaseFragment() {
    val favoritesViewModel by viewModel<FavoritesViewModel>()
    /**
     * The factory hands MyListViewModel the favoritesService of favoritesViewModel, so the first
     * read of this property also resolves favoritesViewModel.
     */
    val myListViewModel by viewModels<MyListViewModel> {
        viewModelFactory { initializer { MyListViewModel(favoritesViewModel.favoritesService) } }
    }
    lateinit var myListAdapter: MyListAdapter
    /**
     * Set in onCreateView and nulled in onDestroyView so the fragment holds no views after they
     * are destroyed; every later use asserts non-null.
     */
    var binding: FragmentMyListBinding? = null

    private val trackingManager: TrackingManager by inject()
    private val impressionCache: ImpressionCache by inject()
    private val playerLauncher: PlayerLauncher by inject()

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onPause() {
        super.onPause()
        // Impressions cached while visible are dropped each time the fragment pauses; onScrolled
        // below writes to the same cache.
        impressionCache.clear()
    }

    override fun onResume() {
        super.onResume()
        // Runs after onCreateView, so binding is set when reloadSelectedTab reads the adapter
        // through it.
        reloadSelectedTab()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The context menu is shown on childFragmentManager, so results it posts under either key
        // arrive here and reload the current tab; the listeners are tied to this fragment's
        // lifecycle.
        childFragmentManager.setFragmentResultListener("RESULT_ADDED_TO_MY_LIST", this) { _, _ -> reloadSelectedTab() }
        childFragmentManager.setFragmentResultListener("RESULT_REMOVED_FROM_MY_LIST", this) { _, _ -> reloadSelectedTab() }

        myListAdapter = MyListAdapter(
            showTabs = !favoritesViewModel.userStore.getUser().isActiveProfileChild,
            onItemClickListener = object : OnItemClickListener {

                override fun onClipClicked(
                    playableAsset: Clip,
                    event: ClickEvent.AssetClickEvent?,
                ) {
                    event?.let { trackingManager.trackEvent(it) }

                    // The panel path matches the page view path tracked in onViewCreated.
                    playerLauncher.launch(
                        requireContext(),
                        playableAsset.id,
                        pagePanelSource = PagePanelSource.fromPath("/my-account/favorites"),
                    )
                }

                override fun onProgramClicked(
                    programAsset: ProgramAsset,
                    event: ClickEvent.AssetClickEvent?,
                ) {
                    event?.let { trackingManager.trackEvent(it) }

                    // A Series whose subtitle is exactly "news" opens the news destination instead
                    // of the content details page; single-top keeps a second copy of that
                    // destination off the back stack when it is already on top.
                    if (programAsset is Series && programAsset.subtitle == "news") {
                        Navigation.findNavController(requireActivity(), R.id.nav_host_fragment).navigate(
                            R.id.news,
                            null,
                            NavOptions.Builder().apply {
                                setLaunchSingleTop(true)
                            }.build(),
                        )
                    } else {
                        CdpLauncher.launch(requireContext(), programAsset.id)
                    }
                }

                override fun onContextMenuRequested(menuConfig: ContextMenuConfig) {
                    // An existing menu found by tag is reused with its original config, so the new
                    // menuConfig only applies when no menu is present; the isAdded check keeps the
                    // same instance from being shown twice.
                    val contextMenuFragment = childFragmentManager.findFragmentByTag("ContextMenuFragment") as ContextMenuFragment? ?: ContextMenuFragment.newInstance(
                        menuConfig,
                        PagePanelSource.fromPath("/my-account/favorites")
                    )

                    if (!contextMenuFragment.isAdded) {
                        contextMenuFragment.show(childFragmentManager, "ContextMenuFragment")
                    }
                }
            },
            onTabSelectedListener = object : OnTabSelectedListener {
                override fun onTabSelected(selectedTab: MyListTab) {
                    // Same tab-to-call mapping as reloadSelectedTab: programs use
                    // refreshFavorites, clips use loadFavorites.
                    when (selectedTab) {
                        MyListTab.PROGRAM -> favoritesViewModel.refreshFavorites()
                        MyListTab.CLIP -> favoritesViewModel.loadFavorites()
                    }
                }
            },
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_my_list, container, false)
        binding = FragmentMyListBinding.bind(view)

        // Reassigned on every view creation so tracking from the view model carries this page's
        // path.
        favoritesViewModel.trackingParams = FavoritesViewModel.TrackingParams("/my-account/favorites")

        binding!!.recyclerView.apply {
            adapter = myListAdapter

            // Spans per row come from resources. In the lookup, the tabs row takes the full span
            // so it fills a row alone. For example, with a full span of 6 and a program span of 3,
            // two programs share a row.
            layoutManager = GridLayoutManager(requireContext(), resources.getInteger(R.integer.my_list_grid_span)).apply {
                spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int): Int {
                        // Item view types: 0 = tabs, 1 = program, 2 = clip
                        return when (adapter?.getItemViewType(position)) {
                            0 -> resources.getInteger(R.integer.my_list_grid_span)
                            1 -> resources.getInteger(R.integer.my_list_grid_program_item_span)
                            2 -> resources.getInteger(R.integer.my_list_grid_clip_item_span)
                            else -> 0
                        }
                    }
                }
            }
            itemAnimator = DefaultItemAnimator()
            addItemDecoration(MyListSpacingDecorator(requireContext(), !favoritesViewModel.userStore.getUser().isActiveProfileChild))
            addOnScrollListener(
                ThresholdScrollListenerFactory.toScrollThresholdListener(8) {
                    reloadSelectedTab()
                },
            )

            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    // Every scroll event re-checks visible items for impressions against
                    // impressionCache.
                    recyclerView.trackImpressions(trackingManager, impressionCache)
                }
            })
        }

        binding!!.retryButton.setOnClickListener {
            favoritesViewModel.loadFavorites()
        }
        return binding!!.root
    }

    internal fun reloadSelectedTab() {
        // adapter here is myListAdapter set in onCreateView; the call throws if the view has been
        // destroyed.
        when ((binding!!.recyclerView.adapter as MyListAdapter).selectedTab) {
            MyListTab.PROGRAM -> favoritesViewModel.refreshFavorites()
            MyListTab.CLIP -> favoritesViewModel.loadFavorites()
        }
    }

    internal fun showContent() {
        binding!!.apply {
            recyclerView.show()
            retryButton.hide()
            emptyStateLayout.hide()
            errorStateLayout.hide()
        }
    }

    /**
     * When logged in, the list is replaced by just the tab header, or nothing when tabs are
     * hidden. This keeps the tabs usable and lets the empty text follow the selected tab. When
     * logged out, the empty layout, list and retry button are all hidden.
     */
    internal fun updateEmptyState() {
        binding!!.apply {
            if (favoritesViewModel.isLoggedIn()) {
                emptyStateLayout.show()
                myListAdapter.submitList(
                    if (myListAdapter.showTabs)
                        listOf(MyListItem.TabsItem(myListAdapter.selectedTab))
                    else
                        emptyList(),
                )

                when (myListAdapter.selectedTab) {
                    MyListTab.PROGRAM -> emptyStateMyListDescriptionLoggedIn.setText(R.string.my_list__description_no_program_saved)
                    MyListTab.CLIP -> emptyStateMyListDescriptionLoggedIn.setText(R.string.my_list__description_no_clip_saved)
                }
                recyclerView.show()
                retryButton.hide()
            } else {
                emptyStateLayout.hide()
                recyclerView.hide()
                retryButton.hide()
            }
        }
    }

    /**
     * The loading states in onViewCreated only ever pass true; showErrorState hides the background
     * directly.
     */
    internal fun setBackgroundVisible(isVisible: Boolean) {
        binding!!.apply {
            if (isVisible) {
                progressBar.backgroundView.show()
            } else {
                progressBar.backgroundView.hide()
            }
        }
    }

    /**
     * Error view replaces the list, shows retry and hides the loading background.
     */
    internal fun showErrorState() {
        binding!!.apply {
            progressBar.backgroundView.hide()
            errorStateLayout.show()
            recyclerView.hide()
            retryButton.show()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Tracked once per view creation, so returning from the back stack records another page
        // view.
        trackingManager.trackPageEvent(PageEvent.PageViewEvent("/my-account/favorites"))

        // Both delegate streams map each state to the same handler, so an update from either one
        // switches the view the same way; loading states only show the progress background.
        favoritesViewModel.favoritesDelegate.favorites.observe(viewLifecycleOwner) {
            when (it) {
                FavoritesState.Empty -> updateEmptyState()
                FavoritesState.Error -> showErrorState()
                FavoritesState.ItemsUpdated -> showContent()
                FavoritesState.ProgramsLoading,
                FavoritesState.ClipsLoading,
                -> setBackgroundVisible(true)
            }
        }

        favoritesViewModel.favoritesDelegate.favoritesState.observe(viewLifecycleOwner) {
            when (it) {
                FavoritesState.Empty -> updateEmptyState()
                FavoritesState.Error -> showErrorState()
                FavoritesState.ItemsUpdated -> showContent()
                FavoritesState.ProgramsLoading,
                FavoritesState.ClipsLoading,
                -> setBackgroundVisible(true)
            }
        }

        // The rows themselves reach the adapter through MyListStateObserver: 0 for the program
        // list, 1 for the clip list.
        val programsObserver = MyListStateObserver(this, view, 0)
        // Each emission is cast to the service's FavoritesState, which throws on any other type.
        // Emissions whose toRequestState() returns null are not forwarded to the observer.
        favoritesViewModel.favoritesService.getProgramFavorites().observe(viewLifecycleOwner) {
            (it as ServiceFavoritesState).toRequestState()?.let(programsObserver)
        }
        // Index 1 routes clip results, mirroring index 0 used for programs above.
        val clipsObserver = MyListStateObserver(this, view, 1)
        favoritesViewModel.favoritesService.getClipFavorites().observe(viewLifecycleOwner) {
            (it as ServiceFavoritesState).toRequestState()?.let(clipsObserver)
        }
    }

    companion object
}
