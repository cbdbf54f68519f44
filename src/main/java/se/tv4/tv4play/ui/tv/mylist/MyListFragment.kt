/*
 * Shows the user's favorites on a TV screen as a grid with two tabs, programs and clips, or a
 * login prompt when nobody is logged in. The favorites service's program and clip streams are
 * merged into one MyListFavorites value, and the selected tab decides which list goes to the
 * MyListGridAdapter. An empty list switches the screen to an empty state instead. Switching tabs
 * changes currentPath, records a page view and reloads favorites. The binding exists only between
 * onCreateView and onDestroyView, so every binding!! access assumes the view is alive.
 */
package se.tv4.tv4play.ui.tv.mylist

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.view.doOnPreDraw
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import fi.welnevik.R
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import se.tv4.tv4play.api.storage.UserStore
import se.tv4.tv4play.domain.model.content.clip.Clip
import se.tv4.tv4play.domain.model.content.movie.Movie
import se.tv4.tv4play.domain.model.content.page.Page
import se.tv4.tv4play.domain.model.content.page.PagePanelSource
import se.tv4.tv4play.domain.model.content.program.ProgramAsset
import se.tv4.tv4play.domain.model.content.series.Series
import se.tv4.tv4play.services.favorites.FavoritesService
import se.tv4.tv4play.services.favorites.impl.FavoritesState
import se.tv4.tv4play.services.tracking.TrackingManager
import se.tv4.tv4play.services.tracking.content.AssetMetaData
import se.tv4.tv4play.services.tracking.content.PanelMetaData
import se.tv4.tv4play.services.tracking.events.ClickEvent
import se.tv4.tv4play.services.tracking.events.PageEvent
import se.tv4.tv4play.services.tracking.impression.ImpressionCache
import se.tv4.tv4play.ui.common.favorites.FavoritesViewModel
import se.tv4.tv4play.ui.common.player.TvPlayerLauncher
import se.tv4.tv4play.ui.common.tracking.trackImpressions
import se.tv4.tv4play.ui.common.widgets.view.hide
import se.tv4.tv4play.ui.common.widgets.view.show
import se.tv4.tv4play.ui.mobile.cdp.CdpLauncher
import se.tv4.tv4play.ui.tv.cdp.CdpFocusHandler
import se.tv4.tv4play.ui.tv.contextmenu.ContextMenuFragment
import se.tv4.tv4play.ui.tv.contextmenu.clipContextMenuConfig
import se.tv4.tv4play.ui.tv.contextmenu.movieContextMenuConfig
import se.tv4.tv4play.ui.tv.contextmenu.seriesContextMenuConfig
import se.tv4.tv4play.ui.tv.mylist.MyListGridAdapter.Companion.MyListTab
import se.tv4.tv4play.ui.tv.navigation.FocusableFragment
import se.tv4.tv4play.ui.tv.navigation.TvHubViewModel
import se.tv4.tv4playtab.databinding.FragmentTvMyListBinding

/**
 * Implements FocusableFragment so that the hub can move focus into this screen through
 * requestFocus.
 */
class MyListFragment : Fragment(), FocusableFragment {
    companion object {}

    /**
     * Set in onCreateView and cleared in onDestroyView; onResume, onViewCreated and
     * updateEmptyState dereference it with !!, so they must run while the view exists.
     */
    internal var binding: FragmentTvMyListBinding? = null
    internal val tvHubViewModel by activityViewModels<TvHubViewModel>()
    internal val favoritesViewModel: FavoritesViewModel by viewModel()
    private val myListViewModel: MyListViewModel by viewModel()
    private val trackingManager: TrackingManager by inject()
    private val impressionCache: ImpressionCache by inject()
    private val tvPlayerLauncher: TvPlayerLauncher by inject()
    internal val userStore: UserStore by inject()

    /**
     * Used as the tracking page path and as the context menu's panel source: "/my-list" on the
     * program tab and "/my-list/clips" on the clip tab. assetMetaData reads it when a favorites
     * result is mapped, so items carry the path that was current at that moment.
     */
    internal var currentPath: String = "/my-list"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return FragmentTvMyListBinding.inflate(inflater, container, false).let {
            binding = it
            it.root
        }
    }

    override fun onPause() {
        super.onPause()
        // Empties the cache that trackImpressions shares on every pause.
        impressionCache.clear()
    }

    override fun onResume() {
        super.onResume()
        // Records a page view on every resume, using whichever path the selected tab last set.
        trackPageView()

        when {
            favoritesViewModel.isLoggedIn() -> {
                with(binding!!) {
                    // The adapter cast relies on onViewCreated having installed the adapter, which
                    // happens before onResume. The program tab refreshes and the clip tab loads.
                    when ((myListGridView.adapter as MyListGridAdapter).selectedTab) {
                        MyListTab.PROGRAM -> favoritesViewModel.refreshFavorites()
                        MyListTab.CLIP -> favoritesViewModel.loadFavorites()
                    }
                }
                binding!!.profileDetailsViewGroup.show()
                // The result arrives through the activeProfile observer set up in onViewCreated,
                // which fills in the name and initials.
                myListViewModel.fetchActiveProfile()
            }

            else -> {
                // A logged-out user sees the login view with its login button, and the profile
                // details stay hidden.
                with(binding!!) {
                    myListEmptyView.hide()
                    openLoginButton.show()
                    myListLoginView.show()
                }
                binding!!.profileDetailsViewGroup.hide()
            }
        }
    }

    /**
     * Sends focus to the grid for a logged-in user and to the login button otherwise, matching
     * which view onResume made visible.
     */
    override fun requestFocus() {
        when {
            favoritesViewModel.isLoggedIn() -> binding!!.myListGridView.requestFocus()
            else -> binding!!.openLoginButton.requestFocus()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        with(binding!!) {
            myListGridView.onInterceptFocusSearch = CdpFocusHandler(this@MyListFragment, 3)
            // The button hides itself and reveals the empty view before the hub switches to the
            // account page, so the screen does not come back showing the login prompt again.
            openLoginButton.setOnClickListener {
                it.hide()
                myListEmptyView.show()
                tvHubViewModel.showPageOnSameMenu(TvHubViewModel.ShowPageOption.MY_ACCOUNT)
            }
            openMyAccountButton.setOnClickListener {
                tvHubViewModel.showPageOnSameMenu(TvHubViewModel.ShowPageOption.MY_ACCOUNT)
            }
            changeProfileButton.setOnClickListener {
                tvHubViewModel.selectPage(TvHubViewModel.PageEvent.SelectPageEvent(Page.switchProfile))
            }

            // The grid has 12 spans. Types 0 and 1 fill a whole row, type 2 takes 3 spans (4 items
            // per row) and type 3 takes 4 spans (3 items per row). Any other type, including a
            // missing adapter, gets 0.
            val gridLayoutManager = GridLayoutManager(requireContext(), 12)
            gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    // Span width per item view type of the adapter
                    return when (myListGridView.adapter?.getItemViewType(position)) {
                        0, 1 -> 12
                        2 -> 3
                        3 -> 4
                        else -> 0
                    }
                }
            }

            // The same divider drawable is used for both orientations. If the drawable cannot be
            // loaded, no dividers are added.
            ContextCompat.getDrawable(myListGridView.context, R.drawable.tv_grid_divider)?.let { divider ->
                myListGridView.addItemDecoration(
                    DividerItemDecoration(myListGridView.context, DividerItemDecoration.HORIZONTAL)
                        .apply { setDrawable(divider) }
                )
                myListGridView.addItemDecoration(
                    DividerItemDecoration(myListGridView.context, DividerItemDecoration.VERTICAL)
                        .apply { setDrawable(divider) }
                )
            }

            myListGridView.layoutManager = gridLayoutManager
            // Impressions are evaluated on every scroll callback, against the same cache that
            // onPause clears.
            myListGridView.addOnScrollListener(
                object : RecyclerView.OnScrollListener() {
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        recyclerView.trackImpressions(
                            trackingManager,
                            impressionCache,
                        )
                    }
                }
            )

            myListGridView.adapter = MyListGridAdapter(
                object : MyListGridAdapter.OnItemClickListener {
                    override fun onClipClicked(item: Clip, event: ClickEvent.AssetClickEvent?) {
                        event?.let { trackingManager.trackEvent(it) }

                        val context = requireContext()
                        // Clips start playback straight away, with the current tab's path as the
                        // tracking page name.
                        tvPlayerLauncher.launch(context, item.id, trackingPageName = currentPath)
                    }

                    override fun onProgramClicked(item: ProgramAsset, event: ClickEvent.AssetClickEvent?) {
                        event?.let { trackingManager.trackEvent(it) }

                        (item as? Series)?.subtitle?.let {
                            tvHubViewModel.selectPage(TvHubViewModel.PageEvent.SelectPageEvent(it))
                        } ?: run {
                            CdpLauncher.launch(requireContext(), item.id)
                        }
                    }
                },
                object : MyListGridAdapter.OnItemLongPressListener {
                    override fun onProgramLongPressed(v: View, item: ProgramAsset) {
                        // Only series and movies have a menu config. Any other program asset
                        // returns here and no menu is shown.
                        when (item) {
                            is Series -> seriesContextMenuConfig(item)
                            is Movie -> movieContextMenuConfig(item)
                            else -> return
                        }.let {
                            ContextMenuFragment.newInstance(it, PagePanelSource.fromPath(currentPath))
                        }.run {
                            if (!isAdded) {
                                show(this@MyListFragment.parentFragmentManager, "ContextMenuFragment")
                            }
                        }
                    }

                    override fun onClipLongPressed(v: View, item: Clip) {
                        clipContextMenuConfig(item)
                            .let {
                                ContextMenuFragment.newInstance(it, PagePanelSource.fromPath(currentPath))
                            }.run {
                                if (!isAdded) {
                                    show(this@MyListFragment.parentFragmentManager, "ContextMenuFragment")
                                }
                            }
                    }
                },
                object : MyListGridAdapter.OnTabSelectedListener {
                    // The path is updated before trackPageView, so both the page event and the
                    // view model's tracking params use the new tab's path.
                    override fun onTabSelected(selectedTab: MyListTab) {
                        when (selectedTab) {
                            MyListTab.PROGRAM -> {
                                currentPath = "/my-list"
                                trackPageView()
                                favoritesViewModel.refreshFavorites()
                            }

                            MyListTab.CLIP -> {
                                currentPath = "/my-list/clips"
                                trackPageView()
                                favoritesViewModel.loadFavorites()
                            }
                        }
                    }
                },
                userStore,
            )

            with(favoritesViewModel) {
                // Runs for every merged update and reads only the list for the selected tab. A
                // list that is null (not loaded yet) or empty leads to updateEmptyState. Otherwise
                // the login and empty views are hidden and the grid is shown.
                favoritesService.favorites().observe(viewLifecycleOwner) {
                    val adapter = myListGridView.adapter as MyListGridAdapter
                    when (adapter.selectedTab) {
                        MyListTab.PROGRAM -> if (it.programs.isNullOrEmpty()) {
                            updateEmptyState()
                        } else {
                            myListLoginView.hide()
                            myListEmptyView.hide()
                            myListGridView.show()
                            adapter.submitPrograms(it.programs)

                            // Restore focus after refresh
                            if (activity?.currentFocus == null) {
                                myListGridView.doOnPreDraw { focusTabLine() }
                            }
                        }

                        MyListTab.CLIP -> if (it.clips.isNullOrEmpty()) {
                            updateEmptyState()
                        } else {
                            myListLoginView.hide()
                            myListEmptyView.hide()
                            myListGridView.show()
                            adapter.submitClips(it.clips)

                            // Restore focus after refresh
                            if (activity?.currentFocus == null) {
                                myListGridView.doOnPreDraw { focusTabLine() }
                            }
                        }
                    }
                }

                // Shows the progress overlay while either favorites list is busy and hides it
                // otherwise.
                favoritesService.loadingState().observe(viewLifecycleOwner) { isLoading ->
                    with(progressLayout.root) {
                        if (isLoading) show() else hide()
                    }
                }

                // Any profile emission, including null, also hides the progress overlay.
                myListViewModel.activeProfile.observe(viewLifecycleOwner) { profile ->
                    progressLayout.root.hide()
                    if (profile != null) {
                        profileName.text = profile.name
                        // The initials are the first character, uppercased: "anna" gives "A". An
                        // empty name gives empty text.
                        profileInitials.text = if (profile.name.isNotEmpty()) profile.name.first().toString().uppercase() else ""
                        profileInitials.show()
                    } else {
                        // No profile available, show filler text
                        profileName.text = getString(R.string.app_name)
                        profileInitials.hide()
                    }
                }
            }
        }
    }

    /**
     * Focuses the tab line for the selected tab inside the item at layout position 1. Nothing
     * happens if the fragment is detached, the binding is gone, or that holder is not bound yet.
     */
    internal fun focusTabLine() {
        if (isAdded) {
            binding?.run {
                when ((myListGridView.adapter as MyListGridAdapter).selectedTab) {
                    MyListTab.PROGRAM ->
                        myListGridView.findViewHolderForLayoutPosition(1)
                            ?.itemView
                            ?.findViewById<View>(R.id.line_program)
                            ?.requestFocus()
                    MyListTab.CLIP ->
                        myListGridView.findViewHolderForLayoutPosition(1)
                            ?.itemView
                            ?.findViewById<View>(R.id.line_clip)
                            ?.requestFocus()
                }
            }
        }
    }

    /**
     * Clears the adapter's list for the selected tab and sets the tab-specific subtitle on the
     * empty view. Focus is posted so it runs after the empty submission has been handled.
     */
    internal fun updateEmptyState() {
        with(binding!!) {
            myListLoginView.hide()
            myListEmptyView.show()

            val adapter = myListGridView.adapter as MyListGridAdapter

            when (adapter.selectedTab) {
                MyListTab.PROGRAM -> {
                    adapter.submitPrograms(emptyList())
                    myListEmptyViewSubtitle.setText(R.string.my_list__programs_description)
                }
                MyListTab.CLIP -> {
                    adapter.submitClips(emptyList())
                    myListEmptyViewSubtitle.setText(R.string.my_list__clips_description)
                }
            }

            myListGridView.post { focusTabLine() }
        }
    }

    /**
     * The program list (getProgramFavorites) and the clip list (getClipFavorites) as the favorites service
     * publishes them, each asset paired with its tracking metadata for the current path. A list is
     * null until its first result has arrived.
     */
    private fun FavoritesService.favorites(): LiveData<MyListFavorites> =
        MediatorLiveData(MyListFavorites()).apply {
            // Starts from an empty MyListFavorites. Only Result states change the value; any other
            // state leaves the previous lists in place. copy keeps the other tab's list untouched,
            // and filterIsInstance drops items of the wrong type.
            addSource(getProgramFavorites()) { state ->
                (state as? FavoritesState.Result)?.let { result ->
                    value = value?.copy(
                        programs = result.items.filterIsInstance<ProgramAsset>().map { it to assetMetaData(it.id, R.string.my_list__programs) }
                    )
                }
            }
            addSource(getClipFavorites()) { state ->
                (state as? FavoritesState.Result)?.let { result ->
                    value = value?.copy(
                        clips = result.items.filterIsInstance<Clip>().map { it to assetMetaData(it.id, R.string.my_list__clips) }
                    )
                }
            }
        }

    /**
     * True while either list is being fetched.
     */
    private fun FavoritesService.loadingState(): LiveData<Boolean> =
        MediatorLiveData(false).apply {
            // Each source reads the other's latest value. For example, if the programs finish
            // while the clips are still BUSY, the result stays true until the clip stream leaves
            // BUSY.
            val programs = getProgramFavorites()
            val clips = getClipFavorites()
            addSource(programs) { value = it == FavoritesState.BUSY || clips.value == FavoritesState.BUSY }
            addSource(clips) { value = it == FavoritesState.BUSY || programs.value == FavoritesState.BUSY }
        }

    /**
     * Panel metadata takes the current path, the localized panel title and 0 as its last argument.
     */
    private fun assetMetaData(assetId: String, panelTitle: Int) =
        AssetMetaData(PanelMetaData(currentPath, null, getString(panelTitle), 0), assetId)

    private fun trackPageView() {
        with(favoritesViewModel) {
            // Keeps the view model's tracking params on the same path as the page event sent just
            // after.
            trackingParams = FavoritesViewModel.TrackingParams(currentPath)
        }
        trackingManager.trackPageEvent(PageEvent.PageViewEvent(currentPath))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view references when the view is destroyed. The observers are bound to
        // viewLifecycleOwner, so they stop together with the view.
        binding = null
    }
}
