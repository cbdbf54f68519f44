/*
 * Shows a curated page as a vertical list of stripe views and keeps it current. Loading starts
 * from reload or from a token or consent change and looks the page path up in the shared path
 * table. When the path is missing, it first fetches config, navigation and user. A timed refresh
 * then combines curated content, the user and service messages, and renderContent rebuilds or
 * updates the stripes. Stripe views are cached by position, id and title so later refreshes can
 * update them in place, and scroll positions of the outer list and of nested stripe lists are
 * saved and restored across refreshes. While the fragment is paused, updates, navigation fetches
 * and the timed refresh set a pending flag instead of loading, and onResume acts on it by
 * resubscribing to updates.
 */
package fi.welnevik.fragments;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.util.Pair;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

import androidx.activity.ComponentActivity;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import fi.welnevik.Application;
import fi.welnevik.PageTheme;
import fi.welnevik.R;
import fi.welnevik.ServiceMessageFetcher;
import fi.welnevik.activities.MainActivity;
import fi.welnevik.adapters.RecommendationsAdapter;
import fi.welnevik.adapters.LifecycleAware;
import fi.welnevik.adapters.WidgetsAdapter;
import fi.welnevik.analytics.AnalyticsManager;
import fi.welnevik.analytics.AnalyticsUtil;
import fi.welnevik.api.ApiWrapper;
import fi.welnevik.customviews.ListItemView;
import fi.welnevik.domain.ConfigItem;
import fi.welnevik.domain.CuratedContent;
import fi.welnevik.domain.CuratedItem;
import fi.welnevik.domain.CuratedType;
import fi.welnevik.domain.PathItem;
import fi.welnevik.domain.ServiceMessage;
import fi.welnevik.domain.User;
import fi.welnevik.util.ScrollCallbackListener;
import fi.welnevik.widgets.DeferredWidgetLoader;
import fi.welnevik.widgets.ContentViewFactory;

import fi.welnevik.MainViewModel;
import common.ConsentManager;
import common.ErrorReporter;
import common.UserRepository;
import common.PipStateViewModel;

import config.AppConfig;

import databinding.CuratedFragmentBinding;
import databinding.WidgetRecyclerBinding;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;

import org.parceler.Parcels;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Fragment whose arguments come from newInstance; onCreate reads them, onCreateView builds the
 * themed shell, and onStart subscribes to the updates that drive loading.
 */
public class CuratedFragment extends BaseFragment {

    private static final String TAG = "CuratedFragment";
    /**
     * Keys shared by newInstance, onCreate and onSaveInstanceState; path and title are read from
     * the arguments only on first creation and from saved state afterwards, so both writers must
     * use the same keys.
     */
    private static final String BUNDLE_KEY_PATH = "path";
    private static final String BUNDLE_KEY_TITLE = "title";
    private static final String BUNDLE_KEY_ANALYTICS_DATA = "analytics_data";
    private static final String BUNDLE_KEY_PAGE_TYPE = "page_type";
    /**
     * Key for the outer list's layout manager state, written in onSaveInstanceState and read back
     * in onViewStateRestored.
     */
    private static final String BUNDLE_KEY_LAYOUT = "layoutState";
    /**
     * Assigned in onCreateView and used for inflaters and the activity-scoped view model in
     * renderContent.
     */
    protected FragmentActivity activity;
    private CuratedFragmentBinding binding;
    private WidgetRecyclerBinding listBinding;
    /**
     * Set by findPathItem; fetchRefreshData reads its URL, so it must be non-null before
     * startPeriodicRefresh runs, which resolvePath ensures by starting the refresh only after a
     * match.
     */
    protected PathItem pathItem;
    /**
     * Page path; findPathItem replaces it with the matched item's own path, and
     * onSaveInstanceState stores it when no item is resolved.
     */
    private String path;
    private String title;
    /**
     * In-flight config, navigation and user load; cancelled before each new load and in onPause,
     * and set to null once the user arrives.
     */
    private Subscription loadSubscription;
    private PageType pageType;
    private Subscription updateSubscription;
    private Subscription refreshSubscription;
    /**
     * Views handed to the current WidgetsAdapter, in display order; a non-empty list together with
     * a filled content container tells renderContent to keep the existing list instead of
     * inflating a new one.
     */
    private List<View> stripeViews;
    /**
     * Stripe views from earlier renders, keyed by the expression position + id + title; recreated
     * whenever renderContent inflates a new list and cleared in onDestroyView.
     */
    private Map<String, View> viewCache;
    private Map<AnalyticsUtil.AnalyticsDataKey, Object> analyticsData;
    /**
     * Recommendation items read back from a nested list's tag by saveStripeStates and appended to
     * a RECOMMENDATIONS stripe when it is rebuilt.
     */
    private ArrayList<CuratedItem> recommendations;
    private boolean isRecommendationsPage;
    private MainViewModel viewModel;
    /**
     * Index in stripeViews where the news ticker was placed on the last render; -1 means none, and
     * onDestroyView resets it to -1.
     */
    private int newsTickerIndex = -1;
    /**
     * Outer list scroll state, restored after each new adapter is set in renderContent.
     */
    private Parcelable layoutState;
    /**
     * Nested stripe list states keyed by the stripe id as a string, filled by saveStripeStates and
     * looked up by getSavedLayoutState.
     */
    private HashMap<String, Parcelable> layoutStates = new HashMap<>();
    /**
     * False until a render completes; while false every stripe is built fresh, and onUpdateEvent
     * and onDestroyView reset it to force that full rebuild.
     */
    private boolean isLoaded = false;
    private boolean isPaused = false;
    /**
     * Set when a load or refresh is skipped because the fragment is paused, or when onPause
     * cancels a running load; onResume clears it and resubscribes to updates.
     */
    private boolean hasPendingRefresh = false;
    private PageTheme pageTheme = PageTheme.DEFAULT;

    public enum PageType {
        MAIN,
        CATEGORY
    }

    /**
     * Holds one refresh result built by combineLatest in fetchRefreshData; hasContent checks only
     * for null, so an empty content list still renders an empty page.
     */
    private class CuratedData {
        private List<CuratedContent> content;
        private User user;
        private List<ServiceMessage> serviceMessages;

        public CuratedData(List<CuratedContent> content, User user, List<ServiceMessage> serviceMessages){
            this.content = content;
            this.user = user;
            this.serviceMessages = serviceMessages;
        }

        public List<CuratedContent> getContent() {
            return this.content;
        }

        public List<ServiceMessage> getServiceMessages() {
            return this.serviceMessages;
        }

        public User getUser() {
            return this.user;
        }

        public boolean hasContent(){
            return content != null;
        }

    }

    /**
     * Entry point from the base class; it starts with resolvePath(true), so a path missing from
     * the table may trigger one navigation fetch.
     */
    @Override
    protected void reload() {
        loadContent();
    }

    @Override
    protected void setContentVisibility(int visibility) {
        binding.contentContainer.setVisibility(visibility);
    }

    private void loadContent() {
        resolvePath(true);
    }

    /**
     * Receives the pair built in loadNavigationData, with the navigation tree first and the path
     * items second. It publishes the tree, then indexes the path items by path into the shared
     * path table. A later item with the same path replaces an earlier one, and Hashtable throws on
     * a null path, which ends the chain in showLoadError. It completes after the first user value.
     */
    private static Observable<User> loadNavigation(Pair data) {
        List navigation = (List) data.first;
        List<PathItem> paths = (List<PathItem>) data.second;

        MainActivity.NavigationTree.INSTANCE.setTree(navigation);
        Dictionary<String, PathItem> pathItemDict = new Hashtable<>();
        for (PathItem item: paths) {
            pathItemDict.put(item.getPath(), item);
        }
        MainActivity.PathItems.INSTANCE.setPathItems(pathItemDict);

        return UserRepository.observeUser().take(1);
    }

    /**
     * Second path lookup after navigation was fetched; passing false means a still-missing path
     * shows an error instead of fetching again, which stops a fetch loop. The user value itself is
     * not used here.
     */
    private void onUserLoaded(User user) {
        loadSubscription = null;
        resolvePath(false);
    }

    /**
     * Terminal error handler of the navigation load chain: logs, reports and shows the retry
     * error.
     */
    private void showLoadError(Throwable e) {
        Log.e(TAG, "Error", e);
        ErrorReporter.report(e);

        showError(getString(R.string.error_try_again_later), true, false);
    }

    /**
     * Missing path: with fetchProperPaths true it fetches navigation and returns here through
     * onUserLoaded with false; otherwise it shows an error. Found path: only CURATED items start
     * the timed refresh, and any other type shows an error. It returns early without a view
     * because rendering needs the binding.
     */
    private void resolvePath(boolean fetchProperPaths) {
        if (getView() == null) {
            return;
        }


        pathItem = findPathItem(Uri.parse(path));

        if (pathItem == null) {
            if (fetchProperPaths) {
                // if path was not found, try loading paths instead of using
                // old path list
                Log.d(TAG, "Refresh paths as the path was not found");
                fetchUserAndNavigation();
            } else {
                // no paths, show error
                showError(getString(R.string.error_try_again_later), true, false);
            }
        } else {
            if (pathItem.type == PathItem.PathType.CURATED) {
                Log.d(TAG, "PathItem found and is supported");
                startPeriodicRefresh(); // force load curated content
            } else {
                showError(getString(R.string.error_try_again_later), true, false);
            }
        }
    }

    /**
     * Wraps each argument with Parcels; the page type is stored by enum name and turned back with
     * valueOf in onCreate, so the stored name must match a constant.
     */
    public static Fragment newInstance(PageType pagetype, String path, String title, Map<AnalyticsUtil.AnalyticsDataKey, Object> analyticsData) {
        Bundle arguments = new Bundle();

        arguments.putParcelable(BUNDLE_KEY_PAGE_TYPE, Parcels.wrap(pagetype.name()));
        arguments.putParcelable(BUNDLE_KEY_PATH, Parcels.wrap(path));
        arguments.putParcelable(BUNDLE_KEY_TITLE, Parcels.wrap(title));
        arguments.putParcelable(BUNDLE_KEY_ANALYTICS_DATA, Parcels.wrap(analyticsData));

        Fragment fragment = new CuratedFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Turns a failed service message fetch into an empty list so that the combineLatest in
     * fetchRefreshData still emits content.
     */
    private static Observable<List<ServiceMessage>> emptyListOnError(Throwable t) {
        return Observable.just(new ArrayList());
    }

    /**
     * Builds or updates the stripe list from one refresh. On the first render after the view is
     * created, it inflates the outer list and a new cache; on later renders it keeps the list and
     * saves its scroll state. Each render then rebuilds stripeViews, places the news ticker,
     * reuses or recreates stripe views by component type, installs a new WidgetsAdapter and
     * restores the scroll state.
     */
    private void renderContent(List<CuratedContent> content, User user, List<ServiceMessage> serviceMessages) {
        // Reuse test: a previous render filled stripeViews and the container still holds the list;
        // otherwise, as after onDestroyView, a fresh list is inflated.
        if (stripeViews != null && !stripeViews.isEmpty() && binding.contentContainer.getChildCount() != 0) {
            if (listBinding != null && listBinding.recyclerView.getLayoutManager() != null) {
                this.layoutState = listBinding.recyclerView.getLayoutManager().onSaveInstanceState();
            }
        } else {
            // Inflated straight into the content container with attach set to true, and paired
            // with a new cache so views from an earlier list are not reused.
            listBinding = WidgetRecyclerBinding.inflate(activity.getLayoutInflater(), binding.contentContainer, true);
            listBinding.recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
            viewCache = new HashMap<>();

            // Scroll state is shared with picture-in-picture handling through a view model scoped
            // to the activity.
            PipStateViewModel pipViewModel = new ViewModelProvider(activity).get(PipStateViewModel.class);
            Resources res = listBinding.recyclerView.getResources();
            // Fade range of the logo bar, in pixels of vertical scroll.
            int startScrollOffset = res.getDimensionPixelOffset(R.dimen.fade_logo_bar_start_at_scroll);
            int endScrollOffset = res.getDimensionPixelOffset(R.dimen.fade_logo_bar_end_at_scroll);
            // The callback forwards the listener's flag to the PiP view model; each scroll also
            // re-checks the highlight video and fades the logo bar.
            listBinding.recyclerView.addOnScrollListener(new ScrollCallbackListener(v -> applyRefresh(pipViewModel, v)) {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    updateHighlightVideo(recyclerView);
                    int currentOffset = recyclerView.computeVerticalScrollOffset();
                    // Maps the scroll offset linearly onto 0..1 across the fade range. With a
                    // start of 100 px and an end of 300 px, offset 200 gives 0.5 and alpha 0.5.
                    // Offset 50 gives -0.25, clamped to 0 for full alpha, and offset 400 gives
                    // 1.5, clamped to 1 for a hidden bar.
                    float percentage = (float) (currentOffset - startScrollOffset) / (endScrollOffset - startScrollOffset);
                    percentage = Math.min(Math.max(0f, percentage), 1f);
                    binding.logoBar.setAlpha(1f-percentage);
                }
            });
        }

        if(listBinding==null){
            return;
        }

        LinearLayout newsTicker = null;

        // With no earlier stripes a new ticker is inflated; otherwise the ticker view from the
        // last render is reused and detached from its current parent so that the new adapter can
        // attach it again.
        if (stripeViews == null || stripeViews.isEmpty()) {
            // initialize empty newsTicker & place it first
            LayoutInflater inflater = activity.getLayoutInflater();
            newsTicker = (LinearLayout) inflater.inflate(R.layout.recycler_notification_widget, listBinding.recyclerView, false);
        } else {
            // The stored index is used only when it is in range and points to a LinearLayout;
            // otherwise newsTicker stays null.
            if (newsTickerIndex >= 0 && stripeViews.size() > newsTickerIndex && stripeViews.get(newsTickerIndex) instanceof LinearLayout) {
                newsTicker = (LinearLayout) stripeViews.get(newsTickerIndex);
                ViewParent parent = newsTicker.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(newsTicker);
                }
            }
        }

        // add servicemessages (if any) to ticker
        if (newsTicker != null && newsTicker.findViewById(R.id.notification_container) != null) {
                // Messages are rebuilt on every render. With none, the container is hidden and its
                // height set to 1 pixel; with some, the factory fills it and the height returns to
                // wrap content.
                ViewGroup messageContainer = newsTicker.findViewById(R.id.notification_container);
                messageContainer.removeAllViews();
                if (serviceMessages == null || serviceMessages.isEmpty()) {
                    messageContainer.setVisibility(View.GONE);
                    ViewGroup.LayoutParams lp = messageContainer.getLayoutParams();
                    lp.height = 1;
                } else {
                    ContentViewFactory.showServiceMessages(serviceMessages, activity, messageContainer);
                    messageContainer.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    messageContainer.setVisibility(View.VISIBLE);
                }
        }

        // A new list each render. j counts only non-ticker stripes and is the position used in
        // cache keys and for isFirst, so a ticker does not shift the keys of the other stripes.
        stripeViews = new ArrayList<>();
        int j = 0;
        boolean tickerIndexUpdated = false;
        for (CuratedContent item : content) {
            View child;
            // Only the first NEWS_TICKER item places the ticker view, and later ones are ignored.
            // Example: content [A, NEWS_TICKER, B] gives A j=0, ticker index 1 and B j=1. If the
            // content has no ticker item, the ticker view is not added.
            if (item.component == CuratedType.NEWS_TICKER) {
                // put newsTicker first, only once
                if (!tickerIndexUpdated) {
                    stripeViews.add(newsTicker);
                    tickerIndexUpdated = true;
                    newsTickerIndex = j;
                }
            } else {

                // Nested scroll state that saveStripeStates stored for this stripe id, or null.
                Parcelable layoutState = getSavedLayoutState(item);

                // True for the first non-ticker stripe, even when a ticker comes before it.
                boolean isFirst = j == 0;

                // After a completed render, cached views are updated in place where possible;
                // before one, every stripe is created and cached.
                if (isLoaded) {
                    // A cached deferred stripe is reloaded into its existing view. For deferred
                    // theme stripes the loaded list first passes through applyThemeStripe, and
                    // live lists pass a distinct flag to the loader.
                    if(isDeferredStripe(item,j)) {
                        View deferredView = getCachedStripeView(j,item);
                        child = deferredView;
                        if (deferredView != null) {
                            Func1<List, List> processor = null;

                            if (item.component == CuratedType.DEFERRED_THEME_STRIPE) {
                                processor = themeList -> applyThemeStripe(deferredView, themeList);
                            }

                            DeferredWidgetLoader.load(getActivity(), deferredView, item, title,
                                    item.component == CuratedType.DEFERRED_LIVE_LIST, true, processor);
                        }
                    }else if(item.component== CuratedType.THEME_STRIPE){

                        // Theme stripes are updated in place; with no cached view for this key,
                        // the stripe is left out of this render.
                        child = getCachedStripeView(j,item);

                        if(child != null) {
                            ContentViewFactory.updateThemeStripe(activity, child, item);
                        }

                    }else if(isStandardStripe(item,j)){

                        // A cached standard stripe keeps its view, and only a nested list backed
                        // by RecommendationsAdapter receives the new items.
                        child = getCachedStripeView(j,item);

                        // grid based recyclerviews in tablet version
                       if(child!=null) {
                           RecyclerView recyclerView = child.findViewById(R.id.recycler);
                           if (recyclerView != null && recyclerView.getAdapter() instanceof RecommendationsAdapter) {
                               RecommendationsAdapter adapter = (RecommendationsAdapter) recyclerView.getAdapter();

                               // On the recommendations page, a DEFAULT stripe with a target gets
                               // an extra item that carries only that target, appended at the end
                               // of its items.
                               if (isRecommendationsPage && item.getTarget() != null && item.component == CuratedType.DEFAULT) {
                                   // add custom item on recommendation pages to explain topic
                                   CuratedItem explainer = new CuratedItem();
                                   explainer.target = item.getTarget();
                                   item.items.add(explainer);
                               }
                               adapter.setItems(item.items);
                               adapter.notifyDataSetChanged();
                           }
                       }
                    }else{
                        // update only recommendations and favorites and resume stripes
                        if ((item.component != CuratedType.RESUME && item.component != CuratedType.FAVORITES && item.component != CuratedType.CX_SCORE)) {
                            // Stripes that are uncached or of the special types land in this
                            // branch. RESUME, FAVORITES and CX_SCORE keep whatever view is cached
                            // and are left out when none is. Every other type is rebuilt and
                            // recached, and RECOMMENDATIONS first gets the items saved by
                            // saveStripeStates appended.
                            if (item.component == CuratedType.RECOMMENDATIONS && this.recommendations != null) {
                                item.items.addAll(this.recommendations);
                            }
                            child = ContentViewFactory.createStripeView(getActivity(),
                                    item,
                                    user,
                                    title,
                                    layoutState,
                                    listBinding.recyclerView,
                                    false,
                                    isRecommendationsPage,
                                    isFirst,
                                    pageTheme);
                            // The stripe id tag is what saveStripeStates reads to key nested
                            // scroll states.
                            child.setTag(R.id.stripe_item_tag, item.getId());
                            cacheStripeView(j, item, child);
                        } else {
                            child = getCachedStripeView(j, item);
                        }

                    }
                } else {
                    // Before the first completed render, each stripe is built and cached by
                    // position, id and title.
                    child = ContentViewFactory.createStripeView(getActivity(), item, user, title, layoutState, listBinding.recyclerView, false, isRecommendationsPage, isFirst, pageTheme);
                    child.setTag(R.id.stripe_item_tag, item.getId());
                    cacheStripeView(j,item,child);
                }

                // A null view adds no entry, but j still advances, so cache keys stay tied to the
                // item's position in the content.
                if (child != null) {
                    stripeViews.add(child);
                }

                j++;
            }
        }

        // A new adapter is set on each render; its callback posts a highlight re-check.
        RecyclerView.Adapter adapter = new WidgetsAdapter(stripeViews, () -> scheduleHighlightRefresh());
        listBinding.recyclerView.setAdapter(adapter);
        // Marks the list as rendered so that the next refresh takes the in-place update path.
        isLoaded = true;

        // Restores the outer scroll position captured before rendering or taken from saved
        // instance state.
        if (this.layoutState != null && listBinding.recyclerView.getLayoutManager()!=null) {
            listBinding.recyclerView.getLayoutManager().onRestoreInstanceState(this.layoutState);
        }

        showContent();
    }

    /**
     * Chains config, navigation and user loading. The config fetch is retried 3 times, so up to 4
     * attempts, and then replaced by the default config. The config is stored, tree and path items
     * are fetched together, the path table is rebuilt, and the first user value goes to
     * onUserLoaded. Failures after the config step go to showLoadError.
     */
    private void fetchUserAndNavigation() {
        // while paused, the load is deferred until the fragment is resumed
        if (isPaused) {
            hasPendingRefresh = true;
            return;
        }
        // Cancels a running load so that only the latest chain calls back.
        if (loadSubscription != null) {
            loadSubscription.unsubscribe();
        }

        loadSubscription = ApiWrapper.fetchConfig()
                .retry(3)
                .onErrorReturn(CuratedFragment::fallbackConfig)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(CuratedFragment::loadNavigationData)
                .flatMap(CuratedFragment::loadNavigation)
                .take(1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onUserLoaded, this::showLoadError);
    }


    /**
     * Logs the last config error and returns the app default, so a config failure does not stop
     * navigation loading.
     */
    private static ConfigItem fallbackConfig(Throwable e) {
        Log.e(Application.appName, Log.getStackTraceString(e));
        return AppConfig.getDefaultConfig();
    }

    /**
     * Stores the config before navigation is fetched, then pairs the tree and the path items;
     * combineLatest emits once both have emitted, with the tree first and the paths second, as
     * loadNavigation expects.
     */
    private static Observable<Pair> loadNavigationData(ConfigItem config) {
        AppConfig.setConfig(config);

        // Load navigation tree
        return Observable.combineLatest(ApiWrapper.fetchTreeItems(), ApiWrapper.fetchPathItems(), Pair::new);
    }

    /**
     * True only for a stripe already cached under this key whose type is one of the four deferred
     * types; an uncached stripe returns false and falls to the creation branch in renderContent.
     * The key expression must stay identical to the one in cacheStripeView and
     * getCachedStripeView.
     */
    private boolean isDeferredStripe(CuratedContent item, int position){
        if(viewCache!=null && viewCache.containsKey(position+item.id+item.title)) {
            return (item.component == CuratedType.DEFERRED_LIVE_LIST || item.component == CuratedType.DEFERRED_LIST || item.component == CuratedType.DEFERRED_HERO || item.component == CuratedType.DEFERRED_THEME_STRIPE);
        }
        return false;
    }

    /**
     * True for a cached stripe whose type is neither deferred nor one of the types that
     * renderContent handles in its last branch; THEME_STRIPE is caught by the test before this
     * one.
     */
    private boolean isStandardStripe(CuratedContent item, int position){
        if(viewCache!=null && viewCache.containsKey(position+item.id+item.title)) {
           return (item.component != CuratedType.DEFERRED_LIVE_LIST && item.component != CuratedType.DEFERRED_LIST && item.component != CuratedType.DEFERRED_HERO && item.component!= CuratedType.FAVORITES && item.component!= CuratedType.RESUME && item.component!= CuratedType.RECOMMENDATIONS && item.component != CuratedType.WIDE_PROMOTION && item.component != CuratedType.CX_SCORE && item.component != CuratedType.DEFERRED_THEME_STRIPE);
        }
        return false;
    }

    /**
     * Walks each stripe in the current adapter. For stripes with a nested list, it keeps that
     * list's recommendations tag and its layout state. A state is stored only when the stripe's id
     * tag was read as a positive Long; a missing or non-Long tag leaves id at -1, and the state is
     * dropped. Called before each refreshed render and in onPause.
     */
    private void saveStripeStates(){
        if(listBinding!=null && listBinding.recyclerView.getAdapter() instanceof WidgetsAdapter){
            WidgetsAdapter adapter = (WidgetsAdapter)listBinding.recyclerView.getAdapter();
            int adapterCount = adapter.getItemCount();
            for(int i = 0; i < adapterCount; i ++){
                View item = adapter.getItemView(i);
                if(item!=null){
                    View view = item.findViewById(R.id.recycler);
                    long id = -1;

                    try{

                        Object tag = item.getTag(R.id.stripe_item_tag);

                        if(tag != null){
                            // A tag that is not a Long throws ClassCastException, which the catch
                            // below logs.
                            id = (Long)tag;
                        }
                    }catch (Exception e) {
                        Log.d(TAG, "Did not get tagged item");
                    }

                    if(view instanceof RecyclerView){
                        RecyclerView recyclerView = (RecyclerView)view;

                        try{
                            // The last nested list carrying an ArrayList tag wins and replaces any
                            // earlier value.
                            if (recyclerView.getTag(R.id.recommendations_recyclerview_tag) != null && recyclerView.getTag(R.id.recommendations_recyclerview_tag) instanceof ArrayList) {
                                recommendations = (ArrayList)recyclerView.getTag(R.id.recommendations_recyclerview_tag);
                            }
                        }catch (Exception e){
                            Log.d(TAG, "Failed to get saved recommendations");
                        }

                        if(recyclerView.getLayoutManager()!=null) {
                            Parcelable layout = recyclerView.getLayoutManager().onSaveInstanceState();
                            if(id > 0){
                                layoutStates.put(String.valueOf(id), layout);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Does nothing until renderContent has created the cache.
     */
    private void cacheStripeView(int pos, CuratedContent item, View view){
        if(viewCache!=null) {
            viewCache.put(pos+item.id+item.title,view);
        }
    }

    /**
     * Starts the highlight of the most visible stripe that supports a highlight video.
     */
    private void updateHighlightVideo(@NonNull RecyclerView recyclerView) {
        // Picks the last fully visible stripe tagged as highlight capable, since the loop keeps
        // overwriting. Without one, it falls back to the first partly visible stripe if that one
        // is tagged. The casts rely on the layout manager and adapter that renderContent installs.
        final LinearLayoutManager layoutManager =
                (LinearLayoutManager) recyclerView.getLayoutManager();
        WidgetsAdapter adapter = (WidgetsAdapter) recyclerView.getAdapter();

        if (layoutManager != null && layoutManager.getItemCount() > 0 && adapter != null) {
            View mostVisibleView = null;
            int firstVisible = layoutManager.findFirstVisibleItemPosition();
            int firstCompletelyVisible = layoutManager.findFirstCompletelyVisibleItemPosition();
            int lastCompletelyVisible = layoutManager.findLastCompletelyVisibleItemPosition();

            View firstView = null;
            // Position 0 is looked up early; for any other position, the fallback below asks the
            // layout manager.
            if (firstVisible == 0) {
                firstView = layoutManager.findViewByPosition(firstVisible);
            }

            if (firstCompletelyVisible != RecyclerView.NO_POSITION) {
                for (int i = firstCompletelyVisible; i <= lastCompletelyVisible; i++) {
                    View view = adapter.getItemView(i);
                    if (view != null && view.getTag(R.id.highlight_video_supported_tag) != null) {
                        mostVisibleView = view;
                    }
                }
            }

            if (mostVisibleView == null) {
                // Nothing is laid out yet, so the check is retried after 100 ms.
                if (firstVisible == RecyclerView.NO_POSITION) {
                    recyclerView.postDelayed(() -> postHighlightUpdate(recyclerView), 100);
                    return;
                } else {
                    View view = adapter.getItemView(firstVisible);
                    if (view != null && view.getTag(R.id.highlight_video_supported_tag) != null) {
                        // The tag is read from the adapter's view, but the view used is the one
                        // the layout manager has laid out.
                        mostVisibleView = firstView;
                        if (mostVisibleView == null) {
                            mostVisibleView = layoutManager.findViewByPosition(firstVisible);
                        }
                   }
                }
            }

            if (mostVisibleView != null) {
                // A list item view starts its own highlight; other stripes delegate to their
                // nested list's adapter when it is LifecycleAware.
                if (mostVisibleView instanceof ListItemView && activity != null) {
                    ((ListItemView)mostVisibleView).startHighlight(activity);
                    return;
                }

                mostVisibleView = mostVisibleView.findViewById(R.id.recycler);
                if (mostVisibleView instanceof RecyclerView) {
                    RecyclerView.Adapter subAdapter = ((RecyclerView) mostVisibleView).getAdapter();
                    if (subAdapter instanceof LifecycleAware) {
                        ((LifecycleAware) subAdapter).startHighlight();
                    }
                }
            }
        }
    }

    private void postHighlightUpdate(RecyclerView recyclerView){
        updateHighlightVideo(recyclerView);
    }


    /**
     * Replaces any earlier update subscription. Token updates are deduplicated, buffered and
     * subscribed on the io scheduler. Consent updates are deduplicated and skip their first
     * emission, so only later consent changes count. Each event that gets through runs
     * onUpdateEvent on the main thread.
     */
    private void subscribeUpdates() {
        if (updateSubscription != null) {
            updateSubscription.unsubscribe();
        }

        // Reloads the page when the user token or the consent changes.
        updateSubscription = Observable.merge(UserRepository.tokenUpdates().distinctUntilChanged().onBackpressureBuffer().subscribeOn(Schedulers.io()),
                ConsentManager.getInstance(Application.getAppContext()).consentUpdates().distinctUntilChanged().skip(1))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onUpdateEvent, this::onUpdateError);
    }

    /**
     * Clears isLoaded so that the reload rebuilds every stripe instead of updating cached ones;
     * while paused, it only marks the refresh as pending.
     */
    private void onUpdateEvent(Object event){
        if (isPaused) {
            hasPendingRefresh = true;
            return;
        }
        isLoaded = false;
        loadContent();
    }

    /**
     * Update stream errors are only logged; the stream terminates and is recreated on the next
     * onStart or pending resume.
     */
    private void onUpdateError(Throwable e) {
        Log.d(getClass().getSimpleName(), "Failed to get user " + e.getMessage());
    }

    /**
     * On a match, path is replaced with the item's own path, so later service message fetches and
     * saved state use that form.
     */
    @Nullable
    private PathItem findPathItem(Uri uri) {
        PathItem item = MainActivity.findPathItem(uri);

        if (item != null) {
            path = item.getPath();
        }

        return item;
    }

    /**
     * Null when the cache does not exist yet or holds no view for this position, id and title.
     */
    private View getCachedStripeView(int pos, CuratedContent item){
        if(viewCache!=null){
            return viewCache.get(pos+item.id+item.title);
        }else{
            return null;
        }
    }

    /**
     * Processor for deferred theme stripes: the factory updates the stripe view from the loaded
     * list and returns the list handed on to the loader.
     */
    private List applyThemeStripe(View child, List themeList) {
        return ContentViewFactory.updateThemeStripeItems(activity, child, themeList);
    }

    /**
     * Returns the nested list state stored under this stripe's id, but only for the component
     * types listed below; other types, an empty state map or an unknown id give null.
     */
    private Parcelable getSavedLayoutState(CuratedContent item){
        Parcelable parcelable = null;

        if(layoutStates!=null && !layoutStates.isEmpty() &&(item.component.equals(CuratedType.DEFAULT) || item.component.equals(CuratedType.LIVE_LIST) || item.component.equals(CuratedType.HERO) || item.component.equals(CuratedType.RESUME) || item.component.equals(CuratedType.FAVORITES) || item.component.equals(CuratedType.RECOMMENDATIONS) || item.component.equals(CuratedType.WIDE_PROMOTION) || item.component.equals(CuratedType.CHANNELS) || item.component.equals(CuratedType.DEFERRED_LIST) || item.component.equals(CuratedType.DEFERRED_LIVE_LIST) || item.component.equals(CuratedType.DEFERRED_HERO) || item.component.equals(CuratedType.CX_SCORE) || item.component.equals(CuratedType.THEME_STRIPE) || item.component.equals(CuratedType.DEFERRED_THEME_STRIPE) || item.component.equals(CuratedType.GENRE_STRIPE) || item.component.equals(CuratedType.DEFERRED_CHANNELS_STRIPE))) {
            String itemId = String.valueOf(item.getId());
            if(layoutStates.containsKey(itemId)){
                parcelable = layoutStates.get(itemId);
            }
        }

        return parcelable;
    }

    /**
     * Bridges the scroll listener's Kotlin callback: forwards the flag to the PiP view model and
     * returns Unit, as the function type requires.
     */
    private static Unit applyRefresh(PipStateViewModel pipViewModel, Boolean v) {
        pipViewModel.setScrolled(v);
        return Unit.INSTANCE;
    }

    /**
     * Title bar click handler; acts as the back action while the fragment is attached.
     */
    private void onBackClicked(View v) {
        ComponentActivity parent = getActivity();
        if (parent != null) {
            parent.onBackPressed();
        }
    }

    /**
     * Needs listBinding, which exists once renderContent has inflated the list.
     */
    private void refreshHighlight() {
        updateHighlightVideo(listBinding.recyclerView);
    }

    /**
     * Callback given to each WidgetsAdapter; the check runs from the list's message queue rather
     * than inside the adapter call.
     */
    private void scheduleHighlightRefresh() {
        // post to let recyclerview have a frame time
        listBinding.recyclerView.post(() -> refreshHighlight());
    }

    /**
     * Runs one refresh at once and then one per interval. The first emission is true, marking the
     * initial refresh, and interval ticks map to false; recoverRefreshError uses this flag to
     * decide whether a failure ends the stream. Ticks are dropped while the view model is busy or
     * the fragment is paused, and onBackpressureDrop discards ticks the downstream has not
     * requested.
     */
    protected void startPeriodicRefresh() {
        // while paused, the refresh is deferred until the fragment is resumed
        if (isPaused) {
            hasPendingRefresh = true;
            return;
        }
        // Cancels the previous timer and removes it from the base class's subscriptions before a
        // new one starts.
        if (refreshSubscription != null) {
            subscriptions.remove(refreshSubscription);
            if (refreshSubscription != null && !refreshSubscription.isUnsubscribed()) {
                refreshSubscription.unsubscribe();
            }
        }
        // Resets the busy flag so that isNotBusy lets the initial emission through.
        if (viewModel != null) {
            viewModel.setBusy(false);
        }

        // Example: MAIN refreshes every 2 minutes, while CATEGORY or a null page type refreshes
        // every 5.
        int interval = pageType == PageType.MAIN ? 2 : 5;/*minutes*/
        refreshSubscription = Observable
                .interval(interval, TimeUnit.MINUTES)
                .map(i -> false)
                .startWith(true)
                .filter(this::isNotBusy)
                .filter(this::isNotPaused)
                .onBackpressureDrop()
                .flatMap(this::fetchRefreshData)
                .filter(CuratedFragment::isPresent)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::applyRefreshResult, this::onRefreshError);
        // Tracked in the base class collection; onPause removes it from there.
        subscriptions.add(refreshSubscription);
    }

    /**
     * The argument is the initial flag and is ignored; a missing view model counts as not busy.
     */
    private Boolean isNotBusy(Boolean interval) {
        return viewModel == null || !viewModel.isBusy();
    }

    private Boolean isNotPaused(Boolean interval) {
        return !isPaused;
    }

    private CuratedData createCuratedData(List content, User user, List serviceMessages) {
        return new CuratedData(content, user, serviceMessages);
    }

    /**
     * Filters out the null that recoverRefreshError emits for a failed later refresh.
     */
    private static Boolean isPresent(CuratedData data){
        return (data != null);
    }

    /**
     * A failure on the initial refresh is passed on, reaching onRefreshError and ending the timer.
     * A failure on a later tick is logged and replaced by a single null, so the timer keeps
     * running and the page keeps its last content.
     */
    private static Observable recoverRefreshError(Boolean isInitialRefresh, Throwable error) {
        if (isInitialRefresh) {
            return Observable.error(error);
        }

        Log.e(TAG, "Refresh error", error);
        return Observable.just(null);
    }

    /**
     * Combines curated content for the resolved URL, the observed user and the service messages
     * for the path. Once every source has emitted, combineLatest emits a new CuratedData whenever
     * any source emits, so a later user value also produces a render. Message failures become an
     * empty list, and other failures go through recoverRefreshError.
     */
    private Observable<CuratedData> fetchRefreshData(Boolean isInitialRefresh) {
        return Observable.combineLatest(ApiWrapper.fetchCuratedContent(pathItem.getUrl()),
                UserRepository.observeUser(),
                ServiceMessageFetcher.getMessagesForPath(path)
                        .onErrorResumeNext(CuratedFragment::emptyListOnError),
                this::createCuratedData)
                .onErrorResumeNext(error -> CuratedFragment.recoverRefreshError(isInitialRefresh, error));

    }

    /**
     * Saves nested stripe states and the outer scroll position before rendering so that
     * renderContent can put both back; a null result or null content leaves the page unchanged.
     */
    private void applyRefreshResult(CuratedData refreshData){
        Log.d(TAG, "Refresh");
        saveStripeStates();

        if (listBinding != null && listBinding.recyclerView.getLayoutManager() != null) {
            layoutState = listBinding.recyclerView.getLayoutManager().onSaveInstanceState();
        }

        if (refreshData != null && refreshData.hasContent()) {
            renderContent(refreshData.getContent(), refreshData.getUser(), refreshData.getServiceMessages());
        }
    }

    /**
     * A timeout while the list already shows items is only logged, keeping the old page; other
     * errors, or a timeout on an empty page, go to handleError and are reported.
     */
    private void onRefreshError(Throwable error) {
        Log.e(Application.appName, Log.getStackTraceString(error));

        if (error instanceof SocketTimeoutException && listBinding != null && listBinding.recyclerView.getAdapter() != null && listBinding.recyclerView.getAdapter().getItemCount() > 0) {
            Log.d(TAG, "Failed to update main page data due to timeout");
            Log.e(TAG, Log.getStackTraceString(error));
            return;
        }
        handleError(error);
        ErrorReporter.log(TAG, "Failure in updating main page data: " + error.getMessage());
        ErrorReporter.report(error);
    }


    /**
     * The page type is read from the arguments on every creation, and valueOf throws if the stored
     * name matches no constant. Analytics data is removed from the arguments after it is read, so
     * a recreated fragment does not get it again. Path and title come from the arguments on first
     * creation and from saved state afterwards.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = new ViewModelProvider(getActivity()).get(MainViewModel.class);
        setHasOptionsMenu(false);
        Bundle arguments = getArguments();

        pageType = arguments != null ? CuratedFragment.PageType.valueOf((String) Parcels.unwrap(arguments.getParcelable(BUNDLE_KEY_PAGE_TYPE))) : null;

        if (arguments != null && arguments.containsKey(BUNDLE_KEY_ANALYTICS_DATA)) {
            analyticsData = (Map) Parcels.unwrap(arguments.getParcelable(BUNDLE_KEY_ANALYTICS_DATA));
            arguments.remove(BUNDLE_KEY_ANALYTICS_DATA);
        }

        if (savedInstanceState == null && arguments != null) {
            path = Parcels.unwrap(arguments.getParcelable(BUNDLE_KEY_PATH));
            // Recommendations page detection compares a fixed path, ignoring case; the flag
            // enables the explainer item and is passed to stripe creation in renderContent.
            isRecommendationsPage = ("/ohjelmat/suosittelemme".equalsIgnoreCase(path));
            title = Parcels.unwrap(arguments.getParcelable(BUNDLE_KEY_TITLE));
        } else if (savedInstanceState != null) {
            path = savedInstanceState.getString(BUNDLE_KEY_PATH);
            isRecommendationsPage = ("/ohjelmat/suosittelemme".equalsIgnoreCase(path));
            title = savedInstanceState.getString(BUNDLE_KEY_TITLE);
        }

        // Any path containing this substring switches the page to the sports theme, which
        // onCreateView and onResume read.
        if (path != null && path.contains("urheilu")) {
            pageTheme = PageTheme.SPORTS;
        }

        Log.d(TAG, "Created CuratedFragment, path = " + path + ", title = " + title);
    }


    /**
     * Builds the page shell, not the stripes: a themed inflater, the backdrop image, the title bar
     * and the logo bar. Stripes are added later by renderContent into contentContainer.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        activity = getActivity();

        int backdropResource;
        if (pageTheme == PageTheme.SPORTS) {
            backdropResource = R.drawable.bg_main_sports;
            // Cloning the inflater with a theme wrapper makes the whole binding inflate with the
            // page theme.
            inflater = inflater.cloneInContext(new ContextThemeWrapper(inflater.getContext(), R.style.Theme_Avod_PageSports));
        } else {
            backdropResource = R.drawable.bg_main;
            inflater = inflater.cloneInContext(new ContextThemeWrapper(inflater.getContext(), R.style.Theme_Avod_PageDefault));
        }

        binding = CuratedFragmentBinding.inflate(inflater);
        binding.backdropView.setBackgroundView(binding.getRoot());
        Drawable backdrop = ContextCompat.getDrawable(binding.logoBar.getContext(), backdropResource);

        // The backdrop image is set only from a bitmap drawable; other drawable types are skipped.
        if (backdrop instanceof BitmapDrawable) {
            binding.backdropView.setBackgroundImage((BitmapDrawable)backdrop);
        }

        if (pageTheme == PageTheme.SPORTS) {
            binding.titleBar.setBackgroundColor(ContextCompat.getColor(binding.titleBar.getContext(), R.color.bg_sports_darker));
        }

        binding.titleBar.setOnClickListener(this::onBackClicked);

        // Without a title, the logo bar is shown, and only on the main page; with a title, the
        // title bar is shown instead, and its click goes back.
        if (title == null) {
            binding.titleBar.setVisibility(View.GONE);
            binding.logoBar.setVisibility(pageType == PageType.MAIN ? View.VISIBLE : View.GONE);
        } else {
            binding.titleBar.setVisibility(View.VISIBLE);
            binding.logoBar.setVisibility(View.GONE);
            binding.titleText.setText(title);
        }

        return binding.getRoot();
    }

    /**
     * Empties the container, the cache and every stripe group, and resets newsTickerIndex and
     * isLoaded, so the next view gets a freshly inflated list with all stripes rebuilt instead of
     * views from the old hierarchy.
     */
    @Override
    public void onDestroyView() {
        binding.contentContainer.removeAllViews();
        if(viewCache!=null) {
            viewCache.clear();
        }

        if(stripeViews!=null){
            for(View view: stripeViews){
                if(view instanceof ViewGroup){
                    ((ViewGroup) view).removeAllViews();
                }
            }

            stripeViews.clear();
        }

        newsTickerIndex = -1;
        isLoaded = false;
        super.onDestroyView();
    }

    /**
     * Removes the timer from the base class collection and cancels a running navigation load,
     * marking it pending. It then sets isPaused so the timer's filter drops ticks, and saves
     * nested stripe states after the base class pause.
     */
    @Override
    public void onPause() {
        if (refreshSubscription != null) {
            subscriptions.remove(refreshSubscription);
        }
        if (loadSubscription != null) {
            loadSubscription.unsubscribe();
            loadSubscription = null;
            hasPendingRefresh = true;
        }
        isPaused = true;
        super.onPause();
        saveStripeStates();
    }

    /**
     * Sets the status bar color for the theme, notifies the activity's view model and sends a page
     * view event; when a load was deferred, it resubscribes to updates.
     */
    @Override
    public void onResume() {
        super.onResume();
        isPaused = false;

        FragmentActivity activity = getActivity();
        if (activity != null) {
            int statusBarColor = (pageTheme == PageTheme.SPORTS) ? R.color.bg_sports_single_color : R.color.bg_main_single_color;

            activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, statusBarColor));

            MainViewModel mainViewModel = new ViewModelProvider(activity).get(MainViewModel.class);
            mainViewModel.onPageResumed();
        }

        // The push id comes from the analytics data passed at creation and is added to the event
        // only when it is a String.
        Object pushId = AnalyticsUtil.findMetadataOrNull(analyticsData, AnalyticsUtil.AnalyticsDataKey.ANALYTICS_DATA_PUSH_ID, true);

        if (pageType != null) {
            switch (pageType) {
                case MAIN:
                    // Main pages report their title as the page name, and category pages report
                    // their path.
                    final Map<AnalyticsManager.AnalyticsMetadata, Object> mainMetadata = AnalyticsManager.getMetadata(AnalyticsManager.AnalyticsFiamSection.NO_SECTION);

                    if (pushId instanceof String) {
                        mainMetadata.put(AnalyticsManager.AnalyticsMetadata.ANALYTICS_METADATA_PUSH_ID, pushId);
                    }

                    AnalyticsManager.sendPageViewEvent(title, mainMetadata);
                    break;
                case CATEGORY:
                    final Map<AnalyticsManager.AnalyticsMetadata, Object> categoryMetadata = AnalyticsManager.getMetadata(AnalyticsManager.AnalyticsFiamSection.PROGRAMS);

                    if (pushId instanceof String) {
                        categoryMetadata.put(AnalyticsManager.AnalyticsMetadata.ANALYTICS_METADATA_PUSH_ID, pushId);
                    }

                    AnalyticsManager.sendPageViewEvent(path, categoryMetadata);
                    break;
                default:
                    break;
            }
        }

        // Resubscribing replaces the subscription made in onStart.
        if (hasPendingRefresh) {
            hasPendingRefresh = false;
            subscribeUpdates();
        }
    }

    /**
     * Stores the resolved path when one is known, otherwise the raw path, together with the title
     * and the outer list state.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putString(BUNDLE_KEY_PATH, pathItem != null ? pathItem.getPath() : path);
        savedInstanceState.putString(BUNDLE_KEY_TITLE, title);

        if (listBinding != null && listBinding.recyclerView.getLayoutManager() != null) {
            layoutState = listBinding.recyclerView.getLayoutManager().onSaveInstanceState();
            savedInstanceState.putParcelable(BUNDLE_KEY_LAYOUT, layoutState);
        }

        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Shows the loading state and subscribes to token and consent updates, which onStop cancels.
     */
    @Override
    public void onStart() {
        super.onStart();
        showLoading();
        subscribeUpdates();
    }

    @Override
    public void onStop() {
        if (updateSubscription != null) {
            updateSubscription.unsubscribe();
        }
        super.onStop();
    }

    /**
     * Restored before rendering so that renderContent can reapply the outer list position.
     */
    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            layoutState = savedInstanceState.getParcelable(BUNDLE_KEY_LAYOUT);
        }
    }

    /**
     * Lets each stripe recompute its layout for the new configuration, but only while the fragment
     * has a context.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (getContext()!=null) {
            if (stripeViews != null && stripeViews.size() > 0) {
                for (View view : stripeViews) {
                    ContentViewFactory.refreshLayout(view);
                }
            }
        }
    }
}
