/*
 * Runs a search screen: a search box, a persisted list of recent queries, a results grid, and a
 * recommendations list that also shows promotions and empty-state messages. Text typed into the
 * SearchView goes through two subjects merged in onStart; that pipeline debounces and dedupes the
 * text and calls search(), whose API response lands in updateResults. The `binding` field is
 * shared by all view-touching methods, and each async callback checks it for null because
 * responses can arrive after onDestroyView. Subscriptions are started in onStart and onCreateView
 * and cancelled in onStop, so onStart reloads the current query or the default promotions every
 * time the fragment becomes visible.
 */
package fi.welnevik.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import fi.welnevik.Application;
import fi.welnevik.R;
import fi.welnevik.adapters.SearchResultsAdapter;
import fi.welnevik.adapters.SectionAdapter;
import fi.welnevik.analytics.AnalyticsManager;
import fi.welnevik.analytics.AnalyticsUtil;
import fi.welnevik.api.ApiWrapper;
import fi.welnevik.domain.Category;
import fi.welnevik.domain.CuratedContent;
import fi.welnevik.domain.SearchPromo;
import fi.welnevik.domain.SearchResult;
import fi.welnevik.domain.Video;
import fi.welnevik.domain.VideoCategoryPaging;
import fi.welnevik.domain.VideoObject;
import fi.welnevik.util.GridSpacingItemDecoration;
import fi.welnevik.widgets.ContentViewFactory;

import common.ErrorReporter;
import common.LayoutUtils;
import common.VideoUtils;

import config.AppConfig;

import databinding.SearchFragmentBinding;
import databinding.SearchHistoryItemBinding;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.parceler.Parcels;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.PublishSubject;

public class SearchFragment extends BaseFragment {
    /**
     * Argument key for the analytics map; onCreate removes it after reading so it is consumed
     * once.
     */
    private static final String ANALYTICS_DATA = "analytics_data";

	private SearchResultsAdapter searchAdapter;
	private SearchResultsAdapter recommendationsAdapter;
	private SectionAdapter searchSectionAdapter;
	private SectionAdapter recommendationsSectionAdapter;

	/**
	 * Each subscription is kept so a newer request can cancel an older one before it delivers
	 * stale data.
	 */
	private Subscription searchSubscription;
	private Subscription recommendationsSubscription;
	private Subscription queryDebounceSubscription;

    /**
     * Fed on every keystroke by the SearchView listener and debounced in onStart.
     */
    private PublishSubject<String> queryChanges = PublishSubject.create();
    /**
     * Fed on keyboard submit; merged without debounce so a submit searches at once.
     */
    private PublishSubject<String> querySubmits = PublishSubject.create();

	/**
	 * Current query, set by search() before the SearchView text is updated, so isNewQuery can
	 * filter the change event that update echoes back.
	 */
	private String query = "";
	/**
	 * Most recent first, lower-cased, at most four entries; persisted through saveQueryHistory.
	 */
	private List<String> queryHistory;
	/**
	 * Scroll positions captured in onSaveInstanceState and applied when results arrive with
	 * updateList false, as on reload().
	 */
	private Parcelable layoutState;
	private Parcelable recommendationsLayoutState;
	private Map<AnalyticsUtil.AnalyticsDataKey, Object> analyticsData;

	@Nullable
    private SearchFragmentBinding binding = null;
	@Nullable
    private TextView historyHeaderView = null;

	/**
	 * Chooses what showHeaderWithPromotions shows above the recommendations: the history list or
	 * one of three messages.
	 */
	public enum Header {
		HISTORY, NO_RESULT, HINT, NO_RESULT_CMORE
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Arguments win over saved state; the saved query is used only when the argument yields an
		// empty or null string.
		if (TextUtils.isEmpty(query) && getArguments() != null) {
			query = Parcels.unwrap(getArguments().getParcelable("searchString"));
		}

		if (getArguments() != null && getArguments().containsKey(ANALYTICS_DATA)) {
			//noinspection unchecked
			analyticsData = Parcels.unwrap(getArguments().getParcelable(ANALYTICS_DATA));
			// Removed so a recreated fragment does not reuse the same analytics data;
			// analyticsData is then null in the new instance.
			getArguments().remove(ANALYTICS_DATA);
		}

		if (TextUtils.isEmpty(query) && savedInstanceState != null) {
			query = savedInstanceState.getString("query");
		}
	}

	public static SearchFragment newInstance(String search, Map<AnalyticsUtil.AnalyticsDataKey, Object> analyticsData) {
		final Bundle args = new Bundle();
		args.putParcelable("searchString", Parcels.wrap(search));
		args.putParcelable(ANALYTICS_DATA, Parcels.wrap(analyticsData));

		final SearchFragment searchFragment = new SearchFragment();
		searchFragment.setArguments(args);
		return searchFragment;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Cleared first so items inflated by another fragment do not stay next to this fragment's
		// items.
		menu.clear();
		inflater.inflate(R.menu.fragment_search, menu);
		setupMenu(menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

	@Override
	public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);

		if (savedInstanceState != null) {
			layoutState = savedInstanceState.getParcelable("layoutState");
			recommendationsLayoutState = savedInstanceState.getParcelable("recommendationsLayoutState");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString("query", query);

		// Layout managers exist only while the view does; without a binding only the query is
		// saved, and restore reads null layout states.
		if (binding != null) {
			layoutState = binding.resultsView.getLayoutManager().onSaveInstanceState();
			outState.putParcelable("layoutState", layoutState);

			recommendationsLayoutState = binding.recommendationsView.getLayoutManager().onSaveInstanceState();
			outState.putParcelable("recommendationsLayoutState", recommendationsLayoutState);
		}

		super.onSaveInstanceState(outState);
	}

	@Override
	protected void reload() {
		// Passes false so results restore the saved scroll position instead of jumping to the top.
		search(query, false);
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		binding = SearchFragmentBinding.inflate(inflater, container, false);

		final boolean useGridLayout = !isListLayout();

		searchAdapter = new SearchResultsAdapter(getActivity(), useGridLayout);
		searchSectionAdapter = new SectionAdapter(getActivity(), R.layout.search_section_header,
				R.id.section_text, R.id.section_logo, searchAdapter);

		setupSearchView(binding.searchView);

		final RecyclerView resultsView = binding.resultsView;
		resultsView.setAdapter(searchSectionAdapter);

		// Tablets use 4 columns whatever the layout setting; phones use 2 for grid and 1 for list.
		final int spanCount = LayoutUtils.isTablet(binding.searchView) ? 4 : useGridLayout ? 2 : 1;

		GridLayoutManager sections = new GridLayoutManager(getContext(), spanCount);
		sections.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				// Section headers fill a whole row; e.g. with 4 columns a header takes span 4 and
				// each result takes span 1.
				return searchSectionAdapter.isHeader(position) ? spanCount : 1;
			}
		});

		resultsView.setLayoutManager(sections);
		resultsView.addItemDecoration(new GridSpacingItemDecoration(
			binding.getRoot().getContext().getResources().getDimensionPixelOffset(R.dimen.padding_small), spanCount
		));

		final RecyclerView recommendationsView = binding.recommendationsView;

		queryHistory = new ArrayList<>();
        Collections.addAll(queryHistory, loadQueryHistory(binding.getRoot().getContext()));

		// Inflated once per view and reused by renderHistory, which detaches it with
		// removeAllViews before adding it again.
		historyHeaderView = (TextView) inflater.inflate(R.layout.search_history_header, null, false);

		searchAdapter.getSearchResultClicks().subscribe(this::onSearchResultClick);
		searchAdapter.getPromotionClicks().subscribe(this::onPromotionClick);
		searchAdapter.getRecommendationClicks().subscribe(this::onRecommendationClick);

        final GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), spanCount);

        recommendationsView.setLayoutManager(gridLayoutManager);
        recommendationsView.addItemDecoration(new RecyclerView.ItemDecoration() {

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // With more than one column this decoration leaves the offsets untouched, so no
                // spacing is added beyond the item layouts.
                if (spanCount == 1) {
                    // Default offsets only in the single-column layout
                    super.getItemOffsets(outRect, view, parent, state);
                }
            }
        });

		recommendationsAdapter = new SearchResultsAdapter(getActivity(), useGridLayout);
		recommendationsAdapter.getHistoryHeaderClicks().subscribe(this::onHistoryHeaderClick);
		// Unlike the results adapter, this one is built without a logo view id.
		recommendationsSectionAdapter = new SectionAdapter(getActivity(), R.layout.search_section_header,
				R.id.section_text, recommendationsAdapter);
		recommendationsView.setAdapter(recommendationsSectionAdapter);

		Map<AnalyticsManager.AnalyticsMetadata, Object> metadataMap = AnalyticsManager.getMetadata(AnalyticsManager.AnalyticsFiamSection.NO_SECTION);

		Object pushIdFromBundle = AnalyticsUtil.findMetadataOrNull(analyticsData, AnalyticsUtil.AnalyticsDataKey.ANALYTICS_DATA_PUSH_ID, true);

		// The push id is added only when the stored value is a String; other types are ignored.
		if (pushIdFromBundle instanceof String)
			metadataMap.put(AnalyticsManager.AnalyticsMetadata.ANALYTICS_METADATA_PUSH_ID, (String) pushIdFromBundle);

		AnalyticsManager.sendPageViewEvent(AnalyticsManager.PagePath.ANALYTICS_PAGE_PATH_SEARCH.toString(), metadataMap);

		loadCuratedContent();

		// Focus is cleared now and moved to the root after the current layout pass, so the search
		// field does not start focused.
		binding.searchView.clearFocus();
		binding.getRoot().post(this::focusRoot);

		return binding.getRoot();
    }

	@Override
	public void onStart() {
		super.onStart();

		// A previous pipeline is cancelled so two subscriptions never call search() for the same
		// input.
		if (queryDebounceSubscription != null) {
			queryDebounceSubscription.unsubscribe();
		}

		// Submits pass at once, typed text after 800 ms of quiet; e.g. typing "cat" and submitting
		// within 800 ms emits "cat" twice, and distinctUntilChanged drops the second. Debounce
		// runs off the main thread, hence observeOn before search touches views. Trimming and
		// isNewQuery drop text that matches the current query once trimmed, which
		// distinctUntilChanged alone misses.
		queryDebounceSubscription = Observable.merge(querySubmits, queryChanges.debounce(800, TimeUnit.MILLISECONDS))
				.distinctUntilChanged()
				.observeOn(AndroidSchedulers.mainThread())
				.map(String::trim)
				.filter(this::isNewQuery)
				.subscribe(this::search, SearchFragment::logError);

		setupToolbar();
		renderHistory();

		// An empty or null query shows the recommendations with promotions instead of searching.
		if (query != null && !query.isEmpty()) {
            reload();
		} else {
			showDefaultPromotions(false);
		}
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		if (binding == null) {
			return;
		}

		if (!TextUtils.isEmpty(query)) {
			binding.searchView.clearFocus();
		}
	}

	@Override
	public void onStop() {

		// Pending responses are dropped on stop; onStart issues fresh requests.
		if (searchSubscription != null) {
			searchSubscription.unsubscribe();
		}

		if (recommendationsSubscription != null) {
			recommendationsSubscription.unsubscribe();
		}

		if (queryDebounceSubscription != null) {
			queryDebounceSubscription.unsubscribe();
		}

		clearSearchFocus();

		super.onStop();
	}

	@Override
	public void onDestroyOptionsMenu() {
		if (binding != null) {
			// Detaches the listener so the subjects get no events once the menu is gone.
			binding.searchView.setOnQueryTextListener(null);
		}

		super.onDestroyOptionsMenu();
	}

	@Override
	public void onDestroyView() {
		// Cleared so async callbacks see null and skip view updates after the view is destroyed.
		binding = null;

		super.onDestroyView();
	}

    protected void onSpanCountChanged(int spanCount) {
    }

	/**
	 * Null content hides the curated block; otherwise the first curated entry is bound into it and
	 * shown.
	 */
	private void showCuratedContent(@Nullable CuratedContent content) {
		final FragmentActivity activity = getActivity();
		final SearchFragmentBinding b = binding;

		if (activity == null || b == null) {
			return;
		}

		if (content == null) {
			b.curatedContainer.setVisibility(View.GONE);
		} else {
			ContentViewFactory.bindContent(activity, content, null, null, false, binding.curatedView, true);
			b.curatedContainer.setVisibility(View.VISIBLE);
		}
	}

	private void showHeader(Header header) {
		showHeaderWithPromotions(header, null, true);
	}

	/**
	 * With updateSearchPromotions true it refreshes the recommendations, which may call back here
	 * with false. With false it fetches default recommendations only when the list is empty and
	 * the feature is on, otherwise it just hides loading. This prevents an endless loop: once the
	 * fetch fills the adapter, the callback reaches the hideLoading branch.
	 */
	private void showHeaderWithPromotions(Header header, final List<SearchPromo> promos, boolean updateSearchPromotions) {
	    if (binding == null) {
	        return;
        }

	    switch (header) {
	        case NO_RESULT:
	            showMessage(getString(R.string.search_no_results));
	            break;
            case NO_RESULT_CMORE:
                showMessage(getString(R.string.search_no_results_cmore));
                break;
            case HINT:
                showMessage(getString(R.string.search_instructions));
                break;
            case HISTORY:
                showHistory();
                break;
        }

		if (updateSearchPromotions) {
			showSearchPromotions(promos, true);
		} else {
		    if (recommendationsAdapter.getItemCount() == 0 && AppConfig.getInstance().getFeatures().recommendationsEnabled) {
		        showDefaultPromotions(false);
            } else {
		        hideLoading();
            }
        }

		// Headers always live on the recommendations view, so the results grid is hidden whichever
		// header is chosen.
		binding.resultsView.setVisibility(View.GONE);
		binding.recommendationsView.setVisibility(View.VISIBLE);
	}

	/**
	 * Hides history, the message, recommendations and curated content so only the results grid is
	 * visible.
	 */
	private void showResults() {
	    if (binding == null) {
	        return;
        }

		binding.resultsView.setVisibility(View.VISIBLE);
		binding.historyContainer.setVisibility(View.GONE);
		binding.emptyText.setVisibility(View.GONE);
		binding.recommendationsView.setVisibility(View.GONE);
		binding.curatedContainer.setVisibility(View.GONE);
	}

	/**
	 * Leaves the results grid alone; showHeaderWithPromotions hides it afterwards.
	 */
	private void showHistory() {
	    if (binding == null) {
	        return;
        }

		binding.historyContainer.setVisibility(View.VISIBLE);
		binding.emptyText.setVisibility(View.GONE);
		binding.curatedContainer.setVisibility(View.VISIBLE);
	}

	private void showMessage(String message) {
	    if (binding == null) {
	        return;
        }

		binding.historyContainer.setVisibility(View.GONE);
		binding.emptyText.setVisibility(View.VISIBLE);
		binding.emptyText.setText(message);
	}

	private void clearSearchFocus() {

        if (binding == null) {
            return;
        }

		binding.searchView.clearFocus();
	}

	private void setupSearchView(SearchView searchView) {
		// Expanded with the hint set and the current query shown without submitting it; IME action
		// is set to search.
		searchView.setIconifiedByDefault(false);
		searchView.setIconified(false);
		searchView.setQueryHint(getString(R.string.search_hint));
		searchView.setQuery(query, false);
		searchView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String query) {
                queryChanges.onNext(query);
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitted text is recorded in history before it enters the pipeline.
                addToHistory(query);
                querySubmits.onNext(query);
                return false;
            }
        });

		AutoCompleteTextView text = searchView.findViewById(R.id.search_src_text);

		if (text != null) {
			// Sets the text field's font and colour, then writes R.drawable.cursor_black into
			// TextView's declared field mCursorDrawableRes via reflection; any failure is only
			// logged at debug level.
			text.setTypeface(ResourcesCompat.getFont(getContext(), R.font.fs_emeric_medium));
			text.setTextColor(ContextCompat.getColor(getContext(), R.color.brand_color_black));

			try {
				Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
				f.setAccessible(true);
				f.set(text, R.drawable.cursor_black);
			} catch (Exception ex) {
				Log.d("SearchFragment", "Failed to set cursor color using reflection");
			}
		}
	}

	private Boolean isNewQuery(String message) {
		// Compares the trimmed text with the field; a null current query makes every message count
		// as new.
		return !message.equals(query);
	}

	private void showSearchPromotions(final List<SearchPromo> promos, boolean updateList) {
	    if (binding == null) {
	        return;
        }

		// With the feature on, the header is chosen later in onRecommendationsLoaded; with it off,
		// it is chosen here straight away.
		if (AppConfig.getInstance().getFeatures().recommendationsEnabled) {

			if (recommendationsSubscription != null) {
				recommendationsSubscription.unsubscribe();
			}

			showLoading();

			// Requests up to 20 recommended categories of type "series"; any earlier request is
			// cancelled first so only the latest response fills the list.
			recommendationsSubscription = ApiWrapper.getRecommendedCategories("series", 20L, false)
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(recommendationsPaging -> onRecommendationsLoaded(promos, updateList, recommendationsPaging),
							SearchFragment.this::onRecommendationsError);

		} else {
			// Without promos the recommendations adapter keeps whatever it showed before.
			if (promos != null && promos.size() > 0) {
				recommendationsAdapter.setItems(new ArrayList<>(),
						new ArrayList<>(), new ArrayList<>(), promos, new ArrayList<>());

				final List<SectionAdapter.SectionItem> sections = new ArrayList<>();

				sections.add(new SectionAdapter.SectionItem(0, 1));

				SectionAdapter.SectionItem[] sectionsArray = new SectionAdapter.SectionItem[sections.size()];

				recommendationsSectionAdapter.setSections(sections.toArray(sectionsArray));
				recommendationsSectionAdapter.notifyDataSetChanged();
				binding.recommendationsView.scrollToPosition(0);
			}

			hideLoading();
			// No query: HINT if history is empty, else HISTORY. With a query: NO_RESULT_CMORE if
			// promos exist, else NO_RESULT; e.g. query "ab" with two promos gives NO_RESULT_CMORE.
			showHeaderWithPromotions(query==null || query.isEmpty() ? queryHistory.isEmpty() ? Header.HINT : Header.HISTORY : promos != null && !promos.isEmpty() ? Header.NO_RESULT_CMORE : Header.NO_RESULT,
					null, false);
		}
	}

	private void showDefaultPromotions(boolean updateList) {
		showSearchPromotions(null, updateList);
	}

	private void loadCuratedContent() {
        ApiWrapper.fetchCuratedContent("https://www.media-service.example/mb/v3/static/avod/mobileapp/curated/ohjelmat")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onCuratedLoaded, this::onCuratedError);
	}

	/**
	 * Requires non-null series, video and clip lists, since their sizes are read directly.
	 */
	private void updateResults(boolean updateList, SearchResult searchResult) {

        if (binding == null) {
            return;
        }

		final List<Category> series = searchResult.getPrograms();
		final List<Video> videos = searchResult.getVideos();
		final List<Video> clips = searchResult.getClips();
		final List<SearchPromo> promos = searchResult.getPromotions(VideoUtils.isPhone(getContext()));

		if (series.size() > 0 || videos.size() > 0 || clips.size() > 0) {
			searchAdapter.setItems(series, videos, clips, promos, new ArrayList<>());

			final List<SectionAdapter.SectionItem> sections = new ArrayList<>();

			// Each section starts at the running total of earlier lists; e.g. 3 series, 5 videos
			// and 2 clips give sections at 0, 3 and 8, and promos at 10.
			if (series.size() > 0) {
				sections.add(new SectionAdapter.SectionItem(0, getString(R.string.search_result_series)));
			}

			if (videos.size() > 0) {
				sections.add(new SectionAdapter.SectionItem(series.size(), getString(R.string.search_result_videos)));
			}

			if (clips.size() > 0) {
				sections.add(new SectionAdapter.SectionItem(series.size() + videos.size(), getString(R.string.search_result_clips)));
			}

			if (promos != null && promos.size() > 0) {
				sections.add(new SectionAdapter.SectionItem(series.size() + videos.size() + clips.size(), 1));
			}

			SectionAdapter.SectionItem[] sectionsArray = new SectionAdapter.SectionItem[sections.size()];

			searchSectionAdapter.setSections(sections.toArray(sectionsArray));
			searchSectionAdapter.notifyDataSetChanged();

			// A new search scrolls to the top; a reload restores the scroll position saved with
			// the instance state.
			if (updateList) {
				binding.resultsView.scrollToPosition(0);
			} else {
				binding.resultsView.getLayoutManager().onRestoreInstanceState(layoutState);
			}

			hideLoading();
			showResults();
		} else if (promos != null && promos.size() > 0) {
			showHeaderWithPromotions(Header.NO_RESULT_CMORE, promos, true);
		} else {
			showHeader(Header.NO_RESULT);
		}
	}

	private void onSearchError(Throwable e) {
		Log.e(Application.appName, Log.getStackTraceString(e));
		showError(e);
	}

	private void onCuratedLoaded(List<CuratedContent> curated) {
		// Only the first curated entry is shown; an empty list hides the block.
		showCuratedContent(curated.isEmpty() ? null : curated.get(0));
	}

	private void onCuratedError(Throwable throwable) {
		Log.e(Application.appName, "Categories load error", throwable);

		ErrorReporter.report(throwable);

		showCuratedContent(null);
	}

	private void onRecommendationsLoaded(final List<SearchPromo> promos, boolean updateList, VideoCategoryPaging paging) {

	    if (binding == null) {
	        return;
        }

		// Keeps only the results that carry a category; results without one are skipped.
		final List<Category> programs = new ArrayList<>();
		final List<VideoObject> items = paging.getResult();

		for (VideoObject item : items) {
			if (item.getCategory() != null) {
				programs.add(item.getCategory());
			}
		}

		hideLoading();

		// When no programs come back, only the loading state is cleared and the list and header
		// stay as they were.
		if (programs.size() > 0) {
			recommendationsAdapter.setItems(new ArrayList<>(),
					new ArrayList<>(), new ArrayList<>(),
					promos != null ? promos : new ArrayList<>(), programs);

			final List<SectionAdapter.SectionItem> sections = new ArrayList<>();

			// Promos come first, so the programs header sits after them; e.g. 2 promos and 7
			// programs give sections at 0 and 2.
			if (promos != null && promos.size() > 0) {
				sections.add(new SectionAdapter.SectionItem(0, 1));
			}

			if (programs.size() > 0) {
				sections.add(new SectionAdapter.SectionItem(promos != null ? promos.size() : 0,
						getString(R.string.recommended_by_search)));
			}

			SectionAdapter.SectionItem[] sectionsArray = new SectionAdapter.SectionItem[sections.size()];

			recommendationsSectionAdapter.setSections(sections.toArray(sectionsArray));
			recommendationsSectionAdapter.notifyDataSetChanged();

			if (updateList) {
				binding.recommendationsView.scrollToPosition(0);
			} else {
				binding.recommendationsView.getLayoutManager().onRestoreInstanceState(recommendationsLayoutState);
			}

			// Same header choice as the feature-off path in showSearchPromotions: with a query,
			// NO_RESULT_CMORE or NO_RESULT by promos; without, HINT or HISTORY by history.
			showHeaderWithPromotions(query != null && !query.isEmpty() ? promos != null && !promos.isEmpty() ? Header.NO_RESULT_CMORE : Header.NO_RESULT : queryHistory.isEmpty() ? Header.HINT : Header.HISTORY ,
					null, false);
		}
	}

    private void onRecommendationsError(Throwable e) {
		Log.e(Application.appName, Log.getStackTraceString(e));
		showError(e);
	}

	private void onSearchResultClick(String query) {
        addToHistory(query);
		clearSearchFocus();
	}

	private void onPromotionClick(String query) {
        addToHistory(query);
		clearSearchFocus();
	}

	private void onRecommendationClick(String query) {
        addToHistory(query);
		clearSearchFocus();
	}

	/**
	 * Also redraws the history header when there is no active query, since the history is what is
	 * being shown.
	 */
	private void onHistoryHeaderClick(String query) {
		addToHistory(query);
		clearSearchFocus();

        if (this.query == null || this.query.isEmpty()) {
            showHeader(Header.HISTORY);
        }
	}

	private void onSuggestionClick(View view) {
		clearSearchFocus();

		// The row's tag holds the stored history string set in renderHistory.
		final String query = (String) view.getTag();

		addToHistory(query);
        // Searches with updateSearchPromotions true, so the results scroll to the top.
        search(query);
	}

	private void removeHistoryItem(final String query, View view) {

		if (queryHistory == null || queryHistory.isEmpty()) {
			return;
		}

		// Removes the first match only; entries are already unique because addToHistory dedupes
		// them.
		queryHistory.remove(query);

		saveQueryHistory(queryHistory.toArray(new String[0]), view.getContext());
		renderHistory();

		showHeader(queryHistory.isEmpty() ? Header.HINT : Header.HISTORY);
	}

	private void addToHistory(final String query) {

	    // Queries shorter than two characters are not stored, the same minimum search() uses
	    // before querying.
	    if (TextUtils.isEmpty(query) || query.length() < 2) {
	        return;
        }

		// Lower-casing makes history case-insensitive: "Cat" and "cat" share one entry, moved to
		// the front each time it is used.
		final String key = query.toLowerCase();

		if (queryHistory.contains(key)) {
			queryHistory.remove(key);
		}

		queryHistory.add(0, key);

		// Caps history at four; e.g. adding "dog" to [a1, b2, c3, d4] gives [dog, a1, b2, c3].
		while (queryHistory.size() > 4) {
			queryHistory.remove(4);
		}

		saveQueryHistory(queryHistory.toArray(new String[0]), getActivity());
		renderHistory();
	}

	private void renderHistory() {

        if (binding == null) {
            return;
        }

		final LinearLayout container = binding.historyContainer;
		final LayoutInflater inflater = LayoutInflater.from(container.getContext());

		// Rebuilt from scratch on each call; removing all views also detaches the reused header so
		// it can be added again.
		container.removeAllViews();

		if (!queryHistory.isEmpty()) {

			container.addView(historyHeaderView);

			for (String history: queryHistory) {
				SearchHistoryItemBinding itemBinding = SearchHistoryItemBinding.inflate(inflater,
						container, false);

				itemBinding.historyText.setOnClickListener(this::onSuggestionClick);
				itemBinding.historyText.setTag(history);
				itemBinding.historyText.setText(history);

				container.addView(itemBinding.getRoot());
				// Each remove button captures its own history string, so deleting one row never
				// affects another.
				itemBinding.removeButton.setOnClickListener(v -> removeHistoryItem(history, v));
			}
		}
	}

	private void focusRoot() {
        if (binding != null) {
            binding.getRoot().requestFocus();
        }
	}

	private static void logError(Throwable throwable) {
		Log.e(Application.appName, Log.getStackTraceString(throwable));
	}

	public String[] loadQueryHistory(Context context) {
		// History is stored as a count plus indexed strings; a missing count yields an empty
		// array, and a missing index yields a null element.
		final SharedPreferences prefs = context.getSharedPreferences("queryHistory", Context.MODE_PRIVATE);
		final int size = prefs.getInt("queryHistory_size", 0);
		String queryHistory[] = new String[size];

		for(int i=0; i<size; i++) {
			queryHistory[i] = prefs.getString("queryHistory_"+i, null);
		}

		return queryHistory;
	}

	public boolean saveQueryHistory(String[] queryHistory, Context context) {

		final SharedPreferences prefs = context.getSharedPreferences("queryHistory", Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = prefs.edit();

		// Entries past the new count from an earlier longer save are left in place but never read,
		// since loading stops at the count.
		editor.putInt("queryHistory_size", queryHistory.length);

		for(int i=0; i<queryHistory.length; i++) {
			editor.putString("queryHistory_"+i, queryHistory[i]);
		}

		// commit writes synchronously and reports whether the write succeeded.
		return editor.commit();
	}

    public void search(String query) {
        search(query, true);
    }

    /**
     * Sets the field before updating the SearchView, so the change event that setQuery fires is
     * filtered out by isNewQuery instead of starting a second search.
     */
    public void search(String query, boolean updateSearchPromotions) {

        this.query = query;

        if (binding != null) {
            binding.searchView.setQuery(query, false);
        }

        // Cancels any in-flight search so an older response cannot overwrite newer results.
        if (searchSubscription != null) {
            searchSubscription.unsubscribe();
        }

        if (!TextUtils.isEmpty(query) && query.length() >= 2) {
            showLoading();

            // Requests up to 25 results for the "svod" type; results are handled on the main
            // thread.
            searchSubscription = ApiWrapper.searchVideos(query, 25, "svod")
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(searchResult -> updateResults(updateSearchPromotions, searchResult),
                    SearchFragment.this::onSearchError);
        } else {

            // A query that is null, empty or a single character shows HINT or HISTORY and clears
            // the results adapter.
            if (queryHistory.isEmpty()) {
                showHeader(Header.HINT);
            } else {
                showHeader(Header.HISTORY);
            }

            searchAdapter.setItems(new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
        }
    }
}
