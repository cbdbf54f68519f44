/*
 * Shows a signed-in user's favorites and continue-watching items in two grids under tabs, with a
 * signed-out view in their place when nobody is signed in. loadContent starts both first-page
 * loads, and their results pass through onFavoritesLoaded and onContinueWatchingLoaded to the
 * show*Page methods. Those fill the adapters, record whether each list is empty and, when a page
 * came back full, attach a paging listener that fetches later pages into the same adapter. Tapping
 * an item removes it from the adapter and then from the server, and the lists reload once an
 * adapter becomes empty. The view binding, adapters, selectedTab and the two empty flags are
 * shared state that every callback reads, and callbacks re-check the nullable ones because results
 * can arrive after onDestroyView.
 */
package fi.welnevik.fragments.myaccount

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.tabs.TabLayout

import fi.welnevik.R
import fi.welnevik.adapters.ItemListAdapter
import fi.welnevik.adapters.FavoritesAdapter
import fi.welnevik.adapters.ContinueWatchingAdapter
import fi.welnevik.adapters.ItemViewHolder
import fi.welnevik.api.ApiWrapper
import fi.welnevik.domain.Paging
import fi.welnevik.domain.ProgressPaging
import fi.welnevik.domain.User
import fi.welnevik.domain.VideoCategoryPaging
import fi.welnevik.domain.VideoObject
import fi.welnevik.fragments.BaseFragment
import fi.welnevik.util.GridSpacingItemDecoration
import fi.welnevik.util.EndlessScrollListener

import common.ErrorReporter
import common.LayoutUtils
import common.NullableUtils
import common.UserRepository

import config.AppConfig

import databinding.FragmentFavoritesBinding

import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription
import rx.subscriptions.SerialSubscription
import rx.subscriptions.Subscriptions

/**
 * The grids are built in onViewCreated, and loadContent does nothing until then because it needs
 * the layout managers set there.
 */
class FavoritesFragment : BaseFragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView; asynchronous callbacks check it for null
     * before touching views.
     */
    private var binding: FragmentFavoritesBinding? = null
    private var favoritesAdapter: FavoritesAdapter? = null
    private var continueWatchingAdapter: ContinueWatchingAdapter? = null
    private var favoritesLayoutManager: GridLayoutManager? = null
    private var continueWatchingLayoutManager: GridLayoutManager? = null
    /**
     * Holds only the current first-page loads. Its set call unsubscribes whatever it held before,
     * so a reload or onPause cancels loads still in flight. Paging and removal requests are not
     * kept here.
     */
    private var subscriptions = SerialSubscription()
    /**
     * Subscribed in onViewCreated and unsubscribed in onDestroyView.
     */
    private var userSubscription: Subscription? = null
    /**
     * 0 means favorites and any other value means continue watching. It is saved under STATE_TAB
     * and combined with the empty flags to decide which empty view shows.
     */
    private var selectedTab: Int = 0
    /**
     * The empty flags are kept apart from the views so that selectTab can re-apply empty-view
     * visibility after a tab switch.
     */
    private var favoritesEmpty: Boolean = false
    private var continueWatchingEmpty: Boolean = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): ConstraintLayout {
        binding = FragmentFavoritesBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = this.binding ?: return
        // Tablets get 3 columns and phones 2. The single decoration below is added to both grids
        // with the same spacing.
        val columns = if (LayoutUtils.isTablet(view)) 3 else 2
        val margin = resources.getDimensionPixelOffset(R.dimen.video_grid_spacing)
        val decoration = GridSpacingItemDecoration(margin, columns)
        favoritesLayoutManager = GridLayoutManager(requireContext(), columns)
        binding.favorites.setLayoutManager(favoritesLayoutManager)
        favoritesAdapter = FavoritesAdapter(activity, ItemListAdapter.ItemWidth.SMALL, "")
        favoritesAdapter!!.setOnItemClickListener { holder -> onFavoriteItemClicked(holder) }
        binding.favorites.adapter = favoritesAdapter
        binding.favorites.addItemDecoration(decoration)

        // Each emission is reduced to a signed-in boolean, which onSignedInChanged uses on the
        // main thread to swap the tabs and grids for the signed-out views.
        val userObservable = UserRepository.observeUser()
                .map { user -> user != null && user.isLoggedIn() }.observeOn(AndroidSchedulers.mainThread())
        userSubscription = userObservable.subscribe(
                { signedIn -> onSignedInChanged(signedIn) },
                { e -> logUserError(e)
        })
        binding.signInButton.setOnClickListener { v -> onSignInClicked(v) }
        continueWatchingLayoutManager = GridLayoutManager(requireContext(), columns)
        binding.continueWatching.setLayoutManager(continueWatchingLayoutManager)
        continueWatchingAdapter = ContinueWatchingAdapter(activity, ItemListAdapter.ItemWidth.SMALL, "")
        continueWatchingAdapter!!.setOnItemClickListener { holder -> onContinueWatchingItemClicked(holder) }
        binding.continueWatching.adapter = continueWatchingAdapter
        binding.continueWatching.addItemDecoration(decoration)
        // onResume calls loadContent again right after this, and that later call replaces this
        // load in subscriptions.
        loadContent()
        // Only onTabSelected is handled, so reselecting the current tab has no effect here.
        binding.tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                this@FavoritesFragment.selectTab(tab.position)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}

            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        // Saved tab first, then the tab given in the arguments, else the current one
        val savedTab = if (savedInstanceState != null) savedInstanceState!!.getInt(STATE_TAB) else null
        // For example, restored state holding 1 wins over a "tab" argument of 0. A missing
        // argument reads as -1 and goes through nullIfNegative before selectedTab is used.
        val tabPosition = savedTab
                ?: arguments?.let { NullableUtils.nullIfNegative(it.getInt("tab", -1)) }
                ?: selectedTab
        val tab = binding.tabs.getTabAt(tabPosition)
        binding.tabs.selectTab(tab)
    }

    /**
     * Adapters and binding are nulled so that late results and removal callbacks return early. The
     * layout managers stay set, so a later loadContent still sends requests, but their results
     * stop at the adapter null checks.
     */
    override fun onDestroyView() {
        userSubscription?.unsubscribe()
        favoritesAdapter = null
        continueWatchingAdapter = null
        binding = null
        super.onDestroyView()
    }

    override fun onPause() {
        // Replacing the held subscription with an empty one cancels both first-page loads, and
        // onResume starts them again.
        subscriptions.set(Subscriptions.empty())
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        loadContent()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(STATE_TAB, selectedTab)
    }

    override fun onRefresh() {
        super.onRefresh()
        loadContent()
    }

    /**
     * Any position other than 0 shows continue watching. The empty views are updated afterwards
     * because their visibility depends on selectedTab.
     */
    private fun selectTab(position: Int) {
        selectedTab = position
        val binding = this.binding
        if (binding != null) {
            if (position == 0) {
                binding.favorites.setVisibility(View.VISIBLE)
                binding.continueWatching.setVisibility(View.GONE)
            } else {
                binding.favorites.setVisibility(View.GONE)
                binding.continueWatching.setVisibility(View.VISIBLE)
            }
        }
        updateFavoritesEmptyView()
        updateContinueWatchingEmptyView()
    }

    /**
     * Returns before any request if onViewCreated has not yet created the layout managers.
     */
    private fun loadContent() {
        resetState()
        val favoritesLayoutManager = this.favoritesLayoutManager ?: return
        val continueWatchingLayoutManager = this.continueWatchingLayoutManager ?: return
        val pageSize = AppConfig.get().getContentPageSize()
        // Both loads share one CompositeSubscription, so a single set or unsubscribe cancels them
        // together.
        val subscription = CompositeSubscription()
        subscription.add(loadContinueWatching(null, pageSize, 0)
                .subscribe(
                        { userAndPaging -> onContinueWatchingLoaded(pageSize, continueWatchingLayoutManager, userAndPaging) },
                        { throwable -> onContinueWatchingError(throwable) }))
        subscription.add(loadFavorites(pageSize, 0)
                .subscribe(
                        { userAndPaging -> onFavoritesLoaded(pageSize, favoritesLayoutManager, userAndPaging) },
                        { throwable -> onFavoritesError(throwable) }))
        subscriptions.set(subscription)
    }

    /**
     * take(1) reads the current user once. The filter drops a missing or signed-out user, so in
     * that case the observable completes without a value and neither subscriber callback runs.
     * retry(2) resubscribes a failed favorites request up to twice, which makes three attempts in
     * all.
     */
    fun loadFavorites(pageSize: Int, page: Int): Observable<Pair<User, Paging<*>>> {
        return UserRepository.observeUser()
                .take(1)
                .filter { user -> user != null && user.isLoggedIn() }
                .flatMap { user -> ApiWrapper.getFavorites(pageSize.toLong(), page)
                        .cast(Paging::class.java)
                        .retry(2)
                        .map { videoCategoryPaging -> Pair(user, videoCategoryPaging) }
                }
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Unlike loadFavorites, the page is turned into an item offset and there is no retry. For
     * example, with pageSize 20 and page 2 the offset passed is 40. Every caller in this class
     * passes a null type.
     */
    fun loadContinueWatching(type: String?, pageSize: Int, page: Int): Observable<Pair<User, Paging<*>>> {
        return UserRepository.observeUser()
                .take(1)
                .filter { user -> user != null && user.isLoggedIn() }
                .flatMap { user -> ApiWrapper.fetchProgressPaging(type, pageSize.toLong(), (page * pageSize).toLong())
                        .cast(Paging::class.java)
                        .map { progressPaging -> Pair(user, progressPaging) }
                }
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Here user is the signed-in User paired with the result.
     */
    private fun showFavoritesPage(user: User, loadedPaging: Paging<*>, pageSize: Int, layoutManager: GridLayoutManager) {
        val adapter = this.favoritesAdapter
        if (adapter == null) {
            return
        }
        // Favorites results are expected as VideoCategoryPaging here, matching what
        // onFavoritesPageLoaded casts to.
        val paging = loadedPaging as VideoCategoryPaging
        adapter.setPaging(paging, user)
        // For example, with pageSize 20 and 12 results the limit is 8, and with a full page of 20
        // it is 0.
        adapter.setLimit(pageSize - (if (paging.result != null) paging.result.size else 0))
        adapter.notifyDataSetChanged()

        if (binding != null) {
            // Only the favorites path hides tabLoading; showContinueWatchingPage leaves it as it
            // is.
            binding!!.tabLoading.setVisibility(View.GONE)
        }
        setFavoritesEmpty(paging.result == null || paging.result.isEmpty())
        // A reload drops the listener an earlier first page added, so one listener asks for each
        // next page.
        binding?.favorites?.clearOnScrollListeners()
        // A page shorter than pageSize is treated as the last one and gets no listener. For
        // example, 12 of 20 stops here, while 20 of 20 attaches one.
        if ((if (paging.result != null) paging.result.size else 0) < pageSize) {
            return
        }
        val pagingListener = FavoritesPagingListener(layoutManager, adapter, this@FavoritesFragment, pageSize)
        if (binding != null) {
            binding!!.favorites.addOnScrollListener(pagingListener)
        }
    }

    /**
     * Works like showFavoritesPage, but with ProgressPaging results and the continue-watching
     * grid, adapter and empty flag.
     */
    private fun showContinueWatchingPage(loadedPaging: Paging<*>, user: User, pageSize: Int, layoutManager: GridLayoutManager) {
        val adapter = this.continueWatchingAdapter
        if (adapter == null) {
            return
        }
        val paging = loadedPaging as ProgressPaging
        adapter.setPaging(paging, user, true)
        adapter.setLimit(pageSize - (if (paging.result != null) paging.result.size else 0))
        adapter.notifyDataSetChanged()

        setContinueWatchingEmpty(paging.result == null || paging.result.isEmpty())
        // Clearing first keeps at most one paging listener on the grid after a reload.
        binding?.continueWatching?.clearOnScrollListeners()
        if ((if (paging.result != null) paging.result.size else 0) < pageSize) {
            return
        }
        val pagingListener = ContinueWatchingPagingListener(layoutManager, adapter, this@FavoritesFragment, pageSize)
        if (binding != null) {
            binding!!.continueWatching.addOnScrollListener(pagingListener)
        }
    }

    private fun setFavoritesEmpty(empty: Boolean) {
        favoritesEmpty = empty
        updateFavoritesEmptyView()
    }

    private fun setContinueWatchingEmpty(empty: Boolean) {
        continueWatchingEmpty = empty
        updateContinueWatchingEmptyView()
    }

    private fun updateContinueWatchingEmptyView() {
        // The empty view shows only when the list is empty and tab 1 is selected. For example, an
        // empty list with tab 0 selected keeps it hidden.
        val emptyView: View? = if (binding != null) binding!!.continueWatchingEmptyView else null
        if (emptyView == null) {
            return
        }
        emptyView.setVisibility(if (continueWatchingEmpty && selectedTab == 1) View.VISIBLE else View.GONE)
    }

    private fun updateFavoritesEmptyView() {
        val emptyView = if (binding != null) binding!!.favoritesEmptyView else null
        if (emptyView == null) {
            return
        }
        // Likewise, the empty view shows only for an empty list while tab 0 is selected.
        emptyView.visibility = if (favoritesEmpty && selectedTab == 0) View.VISIBLE else View.GONE
    }

    private fun showLogin(): Subscription? {
        // Returns null without an activity. Otherwise loadContent is handed to
        // LayoutUtils.showLogin as its callback.
        val activity = this.activity ?: return null
        return LayoutUtils.showLogin(activity) { loadContent() }
    }

    /**
     * Runs after the server call succeeds. It marks the list empty and reloads both lists from the
     * first page, but only once the adapter holds zero items.
     */
    private fun onFavoriteRemoved(result: Void?) {
        if (binding == null) {
            return
        }
        val adapter = favoritesAdapter
        if (!(adapter != null && adapter.getItemCount() == 0)) {
            return
        }
        setFavoritesEmpty(true)
        loadContent()
    }

    private fun onFavoriteItemClicked(holder: ItemViewHolder) {
        // The layout position is used as the adapter index, and a tap on a position with no item
        // is ignored.
        val adapterPosition = holder.layoutPosition
        val adapter = this.favoritesAdapter ?: return
        val video = adapter.getItem(adapterPosition)
        if (video == null) {
            return
        }
        removeFavoriteItem(adapter, video)
    }

    private fun logFavoriteDeleteError(e: Throwable) {
        Log.e(TAG, "Favorite delete error", e)
        ErrorReporter.report(e)
    }

    private fun onContinueWatchingRemoved(result: Void?) {
        if (binding == null) {
            return
        }
        val adapter = continueWatchingAdapter
        if (!(adapter != null && adapter.getItemCount() == 0)) {
            return
        }
        setContinueWatchingEmpty(true)
        loadContent()
    }

    private fun onContinueWatchingItemClicked(holder: ItemViewHolder) {
        val adapterPosition = holder.layoutPosition
        val adapter = this.continueWatchingAdapter ?: return
        val video = adapter.getItem(adapterPosition)
        if (video == null) {
            return
        }
        removeContinueWatchingItem(adapter, video)
    }

    /**
     * The item leaves the adapter before the server call, and the local removal is kept even if
     * that call fails and is only logged. IDs of 0 or less are sent as null; for example, category
     * 0 and video 57 become (null, 57). The subscription is not stored, so onPause does not cancel
     * it.
     */
    private fun removeFavoriteItem(adapter: FavoritesAdapter, video: VideoObject) {
        adapter.removeItem(video.getId())
        adapter.notifyDataSetChanged()
        val favoriteObservable = ApiWrapper.updateUserFavoriteStatus(if (video.getCateogryId() > 0) video.getCateogryId() else null, if (video.getVideoId() > 0) video.getVideoId() else null)
        favoriteObservable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                { result -> onFavoriteRemoved(result) },
                { e -> logFavoriteDeleteError(e) })
    }

    /**
     * Grid visibility follows the TabLayout's own selected position rather than selectedTab.
     * tabLoading is hidden only on sign-out and left unchanged on sign-in.
     */
    private fun onSignedInChanged(signedIn: Boolean) {
        val binding = this.binding ?: return
        binding.tabs.setVisibility(if (signedIn) View.VISIBLE else View.GONE)
        binding.favorites.setVisibility(if (signedIn && binding.tabs.getSelectedTabPosition() == 0) View.VISIBLE else View.GONE)
        binding.continueWatching.setVisibility(if (signedIn && binding.tabs.getSelectedTabPosition() == 1) View.VISIBLE else View.GONE)
        binding.signedOutViews.setVisibility(if (signedIn) View.GONE else View.VISIBLE)
        if (!signedIn) {
            binding.tabLoading.setVisibility(View.GONE)
        }
    }

    private fun logUserError(e: Throwable) {
        Log.e(TAG, "User error", e)
        ErrorReporter.report(e)
    }

    private fun onSignInClicked(v: View) {
        showLogin()
    }

    private fun onFavoritesLoaded(pageSize: Int, layoutManager: GridLayoutManager, userAndPaging: Pair<*, *>) {
        // The pair comes from loadFavorites, so the first element is the User and the second the
        // page.
        val user = userAndPaging.first as User
        val paging = userAndPaging.second as Paging<*>
        showFavoritesPage(user, paging, pageSize, layoutManager)
    }

    private fun onFavoritesError(throwable: Throwable) {
        Log.e(TAG, "Favorites error", throwable)
        ErrorReporter.report(throwable)
        // Both first-page error handlers log, report and then pass the error to showError.
        showError(throwable)
    }

    private fun onContinueWatchingLoaded(pageSize: Int, layoutManager: GridLayoutManager, userAndPaging: Pair<*, *>) {
        // The pair comes from loadContinueWatching, so the first element is the User and the
        // second the page.
        val user = userAndPaging.first as User
        val paging = userAndPaging.second as Paging<*>
        showContinueWatchingPage(paging, user, pageSize, layoutManager)
    }

    private fun onContinueWatchingError(throwable: Throwable) {
        Log.e(TAG, "Favorites error", throwable)
        ErrorReporter.report(throwable)
        showError(throwable)
    }

    private fun removeContinueWatchingItem(adapter: ContinueWatchingAdapter, video: VideoObject) {
        adapter.removeItem(video.getId())
        adapter.notifyDataSetChanged()
        // Viewing history is deleted by the item's getId value, the same value used for the local
        // removal. The subscription is not stored, so onPause does not cancel it.
        val observable = ApiWrapper.deleteViewingHistory(video.getId())
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result -> onContinueWatchingRemoved(result) }, { e -> logContinueWatchingDeleteError(e) })
    }

    private fun logContinueWatchingDeleteError(e: Throwable) {
        Log.e(TAG, "Recent delete error", e)
        ErrorReporter.report(e)
    }

    /**
     * Fetches the next continue-watching page when EndlessScrollListener calls onLoadMore.
     * finishLoading runs after both success and error. If the user is no longer signed in, the
     * observable completes with neither callback and finishLoading is not called. These requests
     * are not held in subscriptions.
     */
    private inner class ContinueWatchingPagingListener(layoutManager: GridLayoutManager, adapter: ContinueWatchingAdapter, private val fragment: FavoritesFragment, private val pageSize: Int) : EndlessScrollListener(layoutManager, adapter, 0) {

        override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView) {
            fragment.loadContinueWatching(null, pageSize, page)
                    .subscribe(
                            { userAndPaging -> fragment.onContinueWatchingPageLoaded(pageSize, userAndPaging); finishLoading() },
                            { e -> logContinueWatchingPageError(e); finishLoading() })
        }
    }

    /**
     * Each progress item's asset is converted with VideoObject.getObject before being appended.
     * For example, with pageSize 20 and 5 objects the limit becomes 15. An empty page calls
     * adapter.clear() before the refresh.
     */
    private fun onContinueWatchingPageLoaded(pageSize: Int, userAndPaging: Pair<*, *>) {
        val paging = userAndPaging.second as Paging<*>
        val adapter = continueWatchingAdapter ?: return
        val progressPaging = paging as ProgressPaging
        val objects = ArrayList<VideoObject>((progressPaging.getResult() ?: emptyList()).map { progressItem -> VideoObject.getObject(progressItem.asset) })
        adapter.addItems(objects)
        adapter.setLimit(pageSize - objects.size)
        if (objects.isEmpty()) {
            adapter.clear()
        }
        adapter.notifyDataSetChanged()
    }

    private fun logContinueWatchingPageError(e: Throwable) {
        Log.e(TAG, "Error loading more continue watching", e)
        ErrorReporter.report(e)
    }

    /**
     * Works like ContinueWatchingPagingListener, but with loadFavorites and onFavoritesPageLoaded,
     * and the same finishLoading behaviour in both outcomes.
     */
    private inner class FavoritesPagingListener(layoutManager: GridLayoutManager, adapter: FavoritesAdapter, private val fragment: FavoritesFragment, private val pageSize: Int) : EndlessScrollListener(layoutManager, adapter, 0) {

        override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView) {
            fragment.loadFavorites(pageSize, page)
                    .subscribe(
                            { userAndPaging -> fragment.onFavoritesPageLoaded(pageSize, userAndPaging); finishLoading() },
                            { e -> logFavoritesPageError(e); finishLoading() })
        }
    }

    private fun onFavoritesPageLoaded(pageSize: Int, userAndPaging: Pair<*, *>) {
        val paging = userAndPaging.second as Paging<*>
        val adapter = favoritesAdapter ?: return
        val categoryPaging = paging as VideoCategoryPaging
        // Favorites results are appended as they are, with no conversion. A null result counts as
        // an empty page, which sets the limit to the full pageSize and calls adapter.clear().
        val result = categoryPaging.getResult() ?: emptyList()
        adapter.addItems(result)
        adapter.setLimit(pageSize - result.size)
        if (result.isEmpty()) {
            adapter.clear()
        }
        adapter.notifyDataSetChanged()
    }

    private fun logFavoritesPageError(e: Throwable) {
        Log.e(TAG, "Error loading more favorites", e)
        ErrorReporter.report(e)
    }

    companion object {

        private const val TAG = "FavoritesFragment"
        private const val STATE_TAB = "favorites_tab"

        /**
         * These names select tab 0, and every other non-null name selects tab 1.
         */
        private val tabNames = arrayOf("suosikit", "favourites")

        // Tab 0 shows favorites, tab 1 continue watching
        fun newInstance(tab: String?): FavoritesFragment {
            val fragment = FavoritesFragment()
            if (tab != null) {
                // A null tab leaves the arguments unset, so onViewCreated falls back to saved
                // state or selectedTab. Any other string, including an empty one, maps to 1.
                val index = if (tabNames.contains(tab)) 0 else 1
                val extras = Bundle()
                extras.putInt("tab", index)
                fragment.setArguments(extras)
            }
            return fragment
        }
    }
}
