/*
 * Shows one content page in one of two modes: a paged grid fetched for a path, or a deferred
 * curated item rendered through ContentViewFactory once the user is loaded. The factory methods
 * pack the page type, section type, title, analytics data and either a path or deferred content
 * into arguments, and onCreate unpacks them. onStart, configuration changes and reload all call
 * loadContent, which branches on the page type. In path mode, loadPathItem resolves a PathItem,
 * subscribePaging fetches page 0, and showPaging builds the grid and attaches an endless-scroll
 * listener that appends later pages. The grid's scroll position is kept in layoutState across view
 * rebuilds and saved state.
 */
package fi.welnevik.fragments;

import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import fi.welnevik.R;
import fi.welnevik.activities.MainActivity;
import fi.welnevik.adapters.BaseContentAdapter;
import fi.welnevik.adapters.GridContentAdapter;
import fi.welnevik.analytics.AnalyticsManager;
import fi.welnevik.analytics.AnalyticsUtil;
import fi.welnevik.api.ApiWrapper;
import fi.welnevik.domain.CuratedContent;
import fi.welnevik.domain.CuratedType;
import fi.welnevik.domain.Paging;
import fi.welnevik.domain.PathItem;
import fi.welnevik.domain.User;
import fi.welnevik.util.EndlessScrollListener;
import fi.welnevik.widgets.ContentViewFactory;

import common.ErrorReporter;
import common.LayoutUtils;
import common.UserRepository;

import config.AppConfig;

import databinding.CategoryGridBinding;
import databinding.GridBinding;

import java.util.Map;

import org.parceler.Parcels;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CategoryGridFragment extends BaseFragment {
    private static final String TAG = "CategoryGridFragment";
    private static final String ARG_PAGE_TYPE = "page_type";
    private static final String ARG_PATH = "path";
    private static final String ARG_DEFERRED_CONTENT = "deferred_content";
    private static final String ARG_TITLE = "title";
    private static final String ARG_SECTION_TYPE = "section_type";
    private static final String ARG_ANALYTICS_DATA = "analytics_data";
    private static final String STATE_TITLE = "title";
    private static final String STATE_PATH = "path";
    private static final String STATE_DEFERRED_CONTENT = "deferred_content";
    private static final String STATE_LAYOUT_STATE = "layoutState";
    private PageType pageType;
    private SectionType sectionType;
    /**
     * Path as passed in, possibly with a query; fetchPage reads its sort parameter from it, and
     * findPathItem may prefix it with a slash.
     */
    private String path;
    private PathItem pathItem;
    private String title;
    /**
     * Parsed from path in loadPathItem; sendPageView reports its path part for subcategory and
     * collection pages.
     */
    private Uri uri;
    private Subscription loadSubscription;
    private Subscription pagingSubscription;
    private FragmentActivity activity;
    private Map<AnalyticsUtil.AnalyticsDataKey, Object> analyticsData;
    /**
     * Kept so showPaging can remove the previous listener before adding a new one; otherwise each
     * reload would leave an extra scroll listener on the grid.
     */
    private EndlessScrollListener pagingListener;
    private CategoryGridBinding binding;
    /**
     * Null until the first non-empty page is shown, and reset when a page comes back empty or the
     * view is destroyed; showPaging rebuilds the grid whenever it is null.
     */
    @Nullable
    private GridBinding gridBinding;
    private CuratedContent deferredContent;
    /**
     * Scroll state of the grid's layout manager, taken by saveLayoutState and restored in
     * setupGrid, or handed to ContentViewFactory for deferred content.
     */
    private Parcelable layoutState;

    /**
     * Builds a fragment for curated content already in hand; no path is stored, so loadContent
     * takes the deferred branch.
     */
    public static Fragment newDeferredInstance(PageType pageType, CuratedContent deferredContent, String title,
                                               SectionType sectionType, Map<AnalyticsUtil.AnalyticsDataKey, Object> analyticsData) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_PAGE_TYPE, Parcels.wrap(pageType.name()));
        args.putParcelable(ARG_DEFERRED_CONTENT, Parcels.wrap(deferredContent));
        args.putParcelable(ARG_TITLE, Parcels.wrap(title));
        args.putParcelable(ARG_SECTION_TYPE, Parcels.wrap(sectionType.name()));
        args.putParcelable(ARG_ANALYTICS_DATA, Parcels.wrap(analyticsData));
        Fragment fragment = new CategoryGridFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds a fragment that fetches its grid from the given path, which may carry a query such as
     * a sort parameter.
     */
    public static Fragment newPathInstance(PageType pageType, String path, String title, SectionType sectionType,
                                           Map<AnalyticsUtil.AnalyticsDataKey, Object> analyticsData) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_PAGE_TYPE, Parcels.wrap(pageType.name()));
        args.putParcelable(ARG_PATH, Parcels.wrap(path));
        args.putParcelable(ARG_TITLE, Parcels.wrap(title));
        args.putParcelable(ARG_SECTION_TYPE, Parcels.wrap(sectionType.name()));
        args.putParcelable(ARG_ANALYTICS_DATA, Parcels.wrap(analyticsData));
        Fragment fragment = new CategoryGridFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A configuration change reloads the first page; onPageLoaded makes a new adapter, so
        // showPaging rebuilds the grid and the column count follows the new orientation.
        showLoading();
        loadContent();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // With no arguments both types stay null; isDeferred then answers false, so the path
        // branch runs.
        pageType = args != null ? PageType.valueOf((String) Parcels.unwrap(args.getParcelable(ARG_PAGE_TYPE))) : null;
        sectionType = args != null ? SectionType.valueOf((String) Parcels.unwrap(getArguments().getParcelable(ARG_SECTION_TYPE))) : null;
        if (args != null && args.containsKey(ARG_ANALYTICS_DATA)) {
            //noinspection unchecked
            analyticsData = Parcels.unwrap(args.getParcelable(ARG_ANALYTICS_DATA));
            // Removing the key makes the analytics map one-shot: the stored arguments no longer
            // hold it, so a later recreation leaves analyticsData null.
            args.remove(ARG_ANALYTICS_DATA);
        }
        // On first creation everything comes from the arguments. On restore, path and title come
        // from saved state, where the path keeps its query. Deferred content is
        // always read from the arguments, never from STATE_DEFERRED_CONTENT.
        if (savedInstanceState == null) {
            if (isDeferred(pageType)) {
                deferredContent = Parcels.unwrap(getArguments().getParcelable(ARG_DEFERRED_CONTENT));
            } else {
                path = Parcels.unwrap(getArguments().getParcelable(ARG_PATH));
            }
            title = Parcels.unwrap(getArguments().getParcelable(ARG_TITLE));
        } else {
            if (isDeferred(pageType)) {
                deferredContent = Parcels.unwrap(getArguments().getParcelable(ARG_DEFERRED_CONTENT));
            } else {
                path = savedInstanceState.getString(STATE_PATH);
            }
            title = savedInstanceState.getString(STATE_TITLE);
        }
        Log.d(TAG, "Created CategoryGridFragment, path = " + path + ", title = " + title);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Kept for adapters and the back button, and cleared again in onDestroyView.
        activity = getActivity();
        binding = CategoryGridBinding.inflate(inflater);
        showTitle(title);
        binding.header.setVisibility(View.VISIBLE);
        final String backText = getString(R.string.back);
        binding.backText.setText(backText);
        binding.backButton.setVisibility(View.VISIBLE);
        binding.backButton.setOnClickListener(this::onBackClicked);
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        // Runs before the bindings are cleared, because saveLayoutState reads the recycler through
        // them; the saved state lets the next view of this instance restore the scroll position.
        saveLayoutState();
        binding.contentContainer.removeAllViews();
        binding = null;
        gridBinding =  null;
        activity = null;
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (isDeferred(pageType)) {
            outState.putParcelable(STATE_DEFERRED_CONTENT, Parcels.wrap(deferredContent));
        } else {
            // Saves the path with its query, so the sort parameter survives a restore.
            outState.putString(STATE_PATH, path);
        }
        outState.putString(STATE_TITLE, title);
        // Refreshes layoutState from the live grid before storing it; onViewStateRestored reads it
        // back before onStart triggers the next load.
        saveLayoutState();
        outState.putParcelable(STATE_LAYOUT_STATE, layoutState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start shows the spinner and loads from scratch, because onStop cancelled any load
        // still in flight.
        showLoading();
        loadContent();
    }

    @Override
    public void onStop() {
        // Only the initial load and first-page subscriptions are cancelled here; load-more
        // requests go into the base fragment's subscriptions instead.
        if (loadSubscription != null) {
            loadSubscription.unsubscribe();
        }
        if (pagingSubscription != null) {
            pagingSubscription.unsubscribe();
        }
        super.onStop();
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            // This runs after onCreateView and before onStart, so the restored state is in place
            // when setupGrid applies it.
            layoutState = savedInstanceState.getParcelable(STATE_LAYOUT_STATE);
        }
    }

    @Override
    protected void reload() {
        // Unlike onStart, this does not call showLoading first.
        loadContent();
    }

    @Override
    protected void setContentVisibility(int visibility) {
        binding.contentContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the title row for a null or empty title, and does nothing once the view is gone.
     */
    private void showTitle(final String title) {
        if (binding != null) {
            if (!TextUtils.isEmpty(title)) {
                binding.titleText.setText(title);
                binding.titleContainer.setVisibility(View.VISIBLE);
            } else {
                binding.titleContainer.setVisibility(View.GONE);
            }
        }
    }

    private PathItem findPathItem(Uri itemUri) {
        try {
            // Only the URI's path is looked up, so a query such as sort is ignored here.
            String pathItemPath = itemUri.getPath();
            if (!TextUtils.isEmpty(pathItemPath)) {
                PathItem result = MainActivity.PathItems.INSTANCE.find(pathItemPath);
                // A relative path gets one retry with a leading slash, e.g. news/latest becomes
                // /news/latest; on a hit, the stored path field is prefixed the same way.
                if (result == null && !pathItemPath.startsWith("/")) {
                    result = MainActivity.PathItems.INSTANCE.find("/" + pathItemPath);
                    if (result != null) {
                        path = "/" + path;
                    }
                }
                return result;
            }
        } catch (Exception e) {
            // Any failure is reported and treated as not found, which loadPathItem turns into an
            // error screen.
            ErrorReporter.log(TAG, "Failed to find PathItem: " + e.getMessage());
            ErrorReporter.logException(e);
        }
        return null;
    }

    @Nullable
    private Observable<Paging> fetchPage(int page, @NonNull PathItem.PathType pathType) {
        String sort = null;
        if (!TextUtils.isEmpty(path)) {
            // Sort comes from the query of path, e.g. /x?sort=latest gives latest, and stays null
            // when absent. Every type requests AppConfig's content page size, with pages numbered
            // from zero by subscribePaging.
            sort = Uri.parse(path).getQueryParameter("sort");
        }
        switch (pathType) {
            case CATEGORIES:
                return ApiWrapper.fetchCategoryPaging(
                        pathItem.getUrl(), sort, AppConfig
                                .getInstance()
                                .getContentPageSize(), page
                ).cast(Paging.class);

            case MIXED:
                return ApiWrapper.fetchMixedContent(
                        pathItem.getUrl(), sort, AppConfig
                                .getInstance()
                                .getContentPageSize(), page
                ).cast(Paging.class);

            case ASSETS:
                return ApiWrapper.fetchVideoContentPaging(
                        pathItem.getUrl(), sort, AppConfig
                                .getInstance()
                                .getContentPageSize(), page
                ).cast(Paging.class);

            default:
                return null;
        }
    }

    private void showPaging(@NonNull Paging paging, @NonNull BaseContentAdapter adapter, @Nullable PathItem.PathType pathType) {
        // A non-empty title from the response replaces the stored title, and that title is what
        // onSaveInstanceState keeps.
        if (paging.getMetadata().title != null && !paging.getMetadata().title.isEmpty()) {
            final String title = paging.getMetadata().title;
            this.title = title;
            showTitle(title);
        }

        // An empty first page drops the grid and shows the default error instead of an empty list.
        if (paging.getResult().isEmpty()) {
            binding.contentContainer.removeAllViews();
            gridBinding = null;
            showError(new Throwable(), false, defaultErrorMode);
        } else {
            // The grid is rebuilt for each new adapter, so columns follow the current configuration.
            if (gridBinding == null || !(gridBinding.recycler.getLayoutManager() instanceof GridLayoutManager)
                    || gridBinding.recycler.getAdapter() != adapter) {
                // Captures the old grid's scroll state before setupGrid replaces it, so the new
                // grid can restore it.
                saveLayoutState();
                setupGrid(paging, adapter);
            }

            GridLayoutManager layoutManager = (GridLayoutManager) gridBinding.recycler.getLayoutManager();
            adapter.setPaging(paging);
            adapter.setActivity(activity);

            // Index of the last loaded page, derived from the item count: with a page size of 20,
            // 20 items give 0 and 40 give 1, while a short first page of 10 gives -1.
            int currentPage = paging.getResult().size() / AppConfig
                    .getInstance()
                    .getContentPageSize() - 1;
            if (pathType != null) {
                if (pagingListener != null) {
                    gridBinding.recycler.removeOnScrollListener(pagingListener);
                }
                // Each rebuild attaches a new listener seeded with that page index; the listener
                // fetches with the pathType this page was loaded with.
                pagingListener = new EndlessScrollListener(layoutManager, adapter, currentPage) {
                    private void appendPage(@NonNull BaseContentAdapter adapter, @Nullable Paging paging) {
                        //noinspection ConstantConditions
                        if (paging != null && paging.getResult() != null) {
                            adapter.addItems(paging.getResult());
                        }
                        // notifyDataSetChanged and finishLoading run even when nothing was added,
                        // so a null result still ends this load.
                        adapter.notifyDataSetChanged();
                        finishLoading();
                    }

                    private void onLoadMoreError(@NonNull Throwable e) {
                        Log.e(
                                getClass().getSimpleName(), "Paging load more error", e
                        );
                        // Errors are only logged, and finishLoading ends the load as it does on
                        // success.
                        finishLoading();
                    }

                    @Override
                    public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                        Observable<Paging> observable = fetchPage(page, pathType);
                        if (observable == null) {
                            return;
                        }

                        // take(1) limits each request to one emission; the fetch runs on the io
                        // scheduler and results arrive on the main thread, where the adapter is
                        // changed.
                        Subscription subscription = observable.take(1)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(result -> appendPage(adapter, result), this::onLoadMoreError);
                        // Tracked in the base fragment's subscriptions, not in pagingSubscription.
                        CategoryGridFragment.this.subscriptions.add(subscription);
                    }
                };
                gridBinding.recycler.addOnScrollListener(pagingListener);
            }
            showContent();
        }
    }

    private void loadPathItem() {
        // uri is set here as a side effect, for sendPageView.
        pathItem = findPathItem(uri = Uri.parse(path));
        if (pathItem == null) {
            showError(getString(R.string.error_try_again_later), false, defaultErrorMode);
            return;
        }
        // Deferred pages never reach this method through loadContent; the check still turns them
        // into an error.
        if (!pathItem.isSupported() || isDeferred(pageType)) {
            showError(getString(R.string.error_try_again_later), false, defaultErrorMode);
            return;
        }

        // The page view is sent before the first page is fetched, not after it loads.
        sendPageView();
        subscribePaging();
    }

    private void setupGrid(@NonNull Paging paging, @NonNull BaseContentAdapter adapter) {
        binding.contentContainer.removeAllViews();
        // The container is cleared first, so it holds only this grid.
        gridBinding = GridBinding.inflate(getLayoutInflater(), binding.contentContainer, true);

        final String newTitle = paging.getMetadata() != null && !TextUtils.isEmpty(paging.getMetadata().title) ? paging.getMetadata().title : "";
        if (isCollection(pageType) && !TextUtils.isEmpty(newTitle)) {
            showTitle(newTitle);
        }

        // Phones get one column; tablets get two in portrait and three in landscape.
        int columns = 1;
        if (LayoutUtils.isTablet(binding.getRoot().getResources())) {
            if (LayoutUtils.isLandscape(binding.getRoot())) {
                columns = 3;
            } else {
                columns = 2;
            }
        }

        LinearLayoutManager layoutManager = new GridLayoutManager(activity, columns);
        gridBinding.recycler.setLayoutManager(layoutManager);
        final int numColumns = columns;
        gridBinding.recycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Multi-column grids get 4dp on the left and right of each cell, e.g. 8px per side
                // at a density of 2.0; a single column keeps the default zero offsets.
                if (numColumns == 1) {
                    super.getItemOffsets(outRect, view, parent, state);
                } else {
                    outRect.left = outRect.right = (int) TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            4,
                            getResources().getDisplayMetrics()
                    );
                }
            }
        });

        // PREVENT_WHEN_EMPTY makes the RecyclerView hold back its saved state until the adapter
        // has items.
        adapter.setStateRestorationPolicy(RecyclerView.Adapter.StateRestorationPolicy.PREVENT_WHEN_EMPTY);
        gridBinding.recycler.setAdapter(adapter);
        // Applies the state captured by saveLayoutState or restored in onViewStateRestored.
        layoutManager.onRestoreInstanceState(layoutState);
    }

    private boolean isCollection(PageType pageType) {
        return pageType == PageType.COLLECTION;
    }

    private boolean isDeferred(PageType pageType) {
        return pageType == PageType.DEFERRED;
    }

    private void subscribePaging() {
        // Cancels any earlier first-page request, so a late reply cannot overwrite the grid built
        // by a newer one.
        if (pagingSubscription != null) {
            pagingSubscription.unsubscribe();
        }

        PathItem.PathType pathType = pathItem != null ? pathItem.getPathType() : null;
        if (pathType == null || pathItem == null || !pathItem.isSupported()) {
            showError(getString(R.string.error_try_again_later), false, defaultErrorMode);
            return;
        }

        Observable<Paging> observable = fetchPage(0, pathType);
        if (observable == null) {
            showError(getString(R.string.error_try_again_later), false, defaultErrorMode);
            return;
        }

        // Unlike load-more requests, this one is not limited with take(1), so each emission
        // rebuilds the grid through onPageLoaded.
        pagingSubscription = observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(paging -> onPageLoaded(pathType, paging), this::onPageError);
    }

    private void onPageLoaded(PathItem.PathType pathType, Paging paging) {
        // A fresh adapter for each page load makes showPaging rebuild the grid.
        BaseContentAdapter adapter = new GridContentAdapter(activity, false);
        showPaging(paging, adapter, pathType);
    }

    private void onPageError(Throwable throwable) {
        Log.e(TAG, "Data loading error", throwable);
        showError(getString(R.string.error_try_again_later), true, defaultErrorMode);
    }

    private void onUserLoaded(User user) {
        // Replaces any grid or earlier view with the one built for the deferred content;
        // layoutState is handed to ContentViewFactory along with it.
        binding.contentContainer.removeAllViews();
        // Live-list handling applies only when the content's component is DEFERRED_LIVE_LIST, and
        // news handling only for the NEWS section.
        boolean isDeferredLive = deferredContent != null && deferredContent.component != null && deferredContent.component.equals(
                CuratedType.DEFERRED_LIVE_LIST);
        boolean isNews = sectionType != null && sectionType.equals(SectionType.NEWS);
        View view = ContentViewFactory.createView(
                activity, user, deferredContent, title, layoutState, binding.contentContainer, isDeferredLive, false, null, isNews
        );

        binding.contentContainer.addView(view);
        showTitle(title);

        sendPageView();

        showContent();
    }

    private void onDeferredError(Throwable throwable) {
        showError(getString(R.string.error_try_again_later), false, false);
    }

    private void onBackClicked(View view) {
        activity.onBackPressed();
    }

    private void loadContent() {
        if (loadSubscription != null) {
            loadSubscription.unsubscribe();
        }

        // Nothing is loaded without a view, because every result path writes into binding.
        if (getView() != null) {
            if (isDeferred(pageType)) {
                if (binding == null || deferredContent == null) {
                    showError(getString(R.string.error_try_again_later), false, false);
                    return;
                }

                // The deferred view is built from the current user, so the content waits for
                // UserRepository to emit, and each emission rebuilds it.
                loadSubscription = UserRepository.observeUser().subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::onUserLoaded, this::onDeferredError);
            } else {
                loadPathItem();
            }
        }
    }

    /**
     * Saves the state of the grid layout so that the scroll position can be restored.
     * <p>Besides {@link #onSaveInstanceState}, this is also called before {@link #binding} and {@link #gridBinding}
     * are set to <code>null</code>.</p>
     */
    private void saveLayoutState() {
        // Prefers the tracked grid; otherwise looks for a recycler by id inside the container,
        // which may find one inside a deferred content view.
        if (gridBinding != null && gridBinding.recycler.getLayoutManager() != null) {
            layoutState = gridBinding.recycler.getLayoutManager().onSaveInstanceState();
        } else {
            View recycler = binding == null
                    ? null: binding.contentContainer.findViewById(R.id.recycler);
            if (recycler instanceof RecyclerView && ((RecyclerView) recycler).getLayoutManager() != null) {
                layoutState = ((RecyclerView) recycler).getLayoutManager().onSaveInstanceState();
            }
        }
    }

    private void sendPageView() {
        // The push id is added to the page-view metadata only when it is a String.
        Object pushId = AnalyticsUtil.findMetadataOrNull(analyticsData, AnalyticsUtil.AnalyticsDataKey.ANALYTICS_DATA_PUSH_ID, true);
        Map<AnalyticsManager.AnalyticsMetadata, Object> metaData;
        switch (pageType) {
            case DEFERRED:
                // Deferred pages report the target data path, under the news section for NEWS and
                // programs otherwise, and send nothing without that path.
                if (deferredContent != null && deferredContent.targetDataPath != null && !TextUtils.isEmpty(deferredContent.targetDataPath.path)) {
                    AnalyticsManager.AnalyticsFiamSection section = (sectionType != null && sectionType.equals(SectionType.NEWS)) ?
                            AnalyticsManager.AnalyticsFiamSection.NEWS : AnalyticsManager.AnalyticsFiamSection.PROGRAMS;
                    metaData = AnalyticsManager.getMetadata(section);
                    if (pushId instanceof String) {
                        metaData.put(AnalyticsManager.AnalyticsMetadata.ANALYTICS_METADATA_PUSH_ID, (String) pushId);
                    }
                    AnalyticsManager.sendPageViewEvent(deferredContent.targetDataPath.path, metaData);
                }
                break;
            case SUBCATEGORY:
            case COLLECTION:
                // Subcategory and collection pages report the path part of uri under programs;
                // before loadPathItem has set uri, nothing is sent.
                if (uri != null && !TextUtils.isEmpty(uri.getPath())) {
                    String path = uri.getPath();
                    metaData = AnalyticsManager.getMetadata(AnalyticsManager.AnalyticsFiamSection.PROGRAMS);
                    if (pushId instanceof String) {
                        metaData.put(AnalyticsManager.AnalyticsMetadata.ANALYTICS_METADATA_PUSH_ID, (String) pushId);
                    }
                    AnalyticsManager.sendPageViewEvent(path, metaData);
                }
                break;
        }
    }

    /**
     * Stored in arguments as its name() and read back with valueOf, so renaming a constant breaks
     * arguments saved before the rename.
     */
    public enum PageType {
        SUBCATEGORY,
        DEFERRED, COLLECTION
    }

    public enum SectionType {
        PROGRAMS, NEWS
    }
}
