/*
 * Runs the TV search screen: a text field, a search icon button, a voice button and a result list
 * of sections, all driven through TvSearchViewModel. Each edit to the text field rewrites the view
 * model's ui state and may start a delayed search. State changes then reach onUiStateChanged and a
 * SearchStateHandler, which renders the sections. The last focused section and item come from list
 * focus callbacks. They are reused whenever D-pad keys, layout passes or the player's return send
 * focus back to the list. Clicking a result records history, sends tracking and opens the player,
 * a hub page or CdpLauncher. Pausing without a clicked result reports the search as abandoned.
 */
package se.tv4.tv4play.ui.tv.search

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.view.doOnNextLayout
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView

import fi.welnevik.R

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

import se.tv4.tv4play.domain.model.content.Asset
import se.tv4.tv4play.domain.model.content.clip.Clip
import se.tv4.tv4play.domain.model.content.movie.Movie
import se.tv4.tv4play.domain.model.content.page.Page
import se.tv4.tv4play.domain.model.content.page.PagePanelSource
import se.tv4.tv4play.domain.model.content.program.ProgramAsset
import se.tv4.tv4play.domain.model.content.series.Series
import se.tv4.tv4play.domain.model.content.sport.SportEvent
import se.tv4.tv4play.gatewayapi.graphql.type.ListSearchTypes
import se.tv4.tv4play.gatewayapi.graphql.type.SearchHistoryType
import se.tv4.tv4play.services.search.model.SearchState
import se.tv4.tv4play.services.tracking.TrackingManager
import se.tv4.tv4play.services.tracking.content.PanelMetaData
import se.tv4.tv4play.services.tracking.content.createAssetMetaData
import se.tv4.tv4play.services.tracking.events.PageEvent
import se.tv4.tv4play.services.tracking.events.SearchAbandonmentType
import se.tv4.tv4play.services.tracking.events.SearchEvent
import se.tv4.tv4play.services.tracking.events.SearchNoInputSection
import se.tv4.tv4play.services.tracking.events.SearchViewType
import se.tv4.tv4play.services.tracking.impression.ImpressionCache
import se.tv4.tv4play.ui.common.player.TvPlayerLauncher
import se.tv4.tv4play.ui.common.widgets.view.fadeIn
import se.tv4.tv4play.ui.common.widgets.view.fadeOut
import se.tv4.tv4play.ui.common.widgets.view.hide
import se.tv4.tv4play.ui.mobile.cdp.CdpLauncher
import se.tv4.tv4play.ui.tv.contextmenu.ContextMenuFragment
import se.tv4.tv4play.ui.tv.contextmenu.clipContextMenuConfig
import se.tv4.tv4play.ui.tv.contextmenu.movieContextMenuConfig
import se.tv4.tv4play.ui.tv.contextmenu.seriesContextMenuConfig
import se.tv4.tv4play.ui.tv.lists.asset.model.TV4AssetListItem
import se.tv4.tv4play.ui.tv.lists.clip.model.TV4ClipListItem
import se.tv4.tv4play.ui.tv.lists.multiple.TV4MultipleListAdapter
import se.tv4.tv4play.ui.tv.lists.multiple.model.TV4MultipleListItem
import se.tv4.tv4play.ui.tv.lists.page.model.TV4PageItem
import se.tv4.tv4play.ui.tv.lists.program.model.TV4ProgramListItem
import se.tv4.tv4play.ui.tv.lists.sportevent.model.TV4SportEventListItem
import se.tv4.tv4play.ui.tv.navigation.FocusableFragment
import se.tv4.tv4play.ui.tv.navigation.TvHubViewModel
import se.tv4.tv4playtab.databinding.FragmentTvSearchBinding

import timber.log.Timber

/**
 * requestFocus, overridden below, decides where focus lands when this screen gets it back,
 * including after the player returns.
 */
class SearchFragment : Fragment(), FocusableFragment {
    internal val viewModel by viewModel<TvSearchViewModel>()
    /**
     * Shared with the activity through Koin's sharedViewModel, so page selections made here reach
     * the hub that hosts this fragment.
     */
    private val tvHubViewModel by sharedViewModel<TvHubViewModel>()
    internal val trackingManager by inject<TrackingManager>()
    /**
     * Impressions pass through this cache before tracking so each is sent once. onPause clears it,
     * so a returning user's impressions count again.
     */
    internal val impressionCache by inject<ImpressionCache>()

    private val tvPlayerLauncher by inject<TvPlayerLauncher>()
    /**
     * Registered as a field because the Activity Result API needs registration before the fragment
     * is created. When the player activity finishes, focus returns to the stored list position, or
     * to the icon if there are no results.
     */
    private val playerResultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        requestFocus()
    }

    private var _binding: FragmentTvSearchBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView. Reading it outside that window throws a
     * NullPointerException, which matters for callbacks that can outlive the view.
     */
    internal val binding get() = _binding!!
    /**
     * Rebuilt in every onViewCreated, and its recognizer is destroyed in onDestroyView.
     */
    internal var speechToText: SpeechToText? = null
    /**
     * Stays -1 until onListItemFocus records a position. It is reset to -1 on each accepted text
     * change and when the view is destroyed. The values are passed to requestFocusAt unchanged.
     */
    internal var focusedSectionIndex = -1
    internal var focusedItemIndex = -1
    private var lastResultIndex = -1

    /**
     * The permission result is ignored. onListeningReset launches this to ask for RECORD_AUDIO.
     */
    private val permissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { }

    /**
     * Any downward scroll (dy above 0) fades out the input row. Upward scrolls do nothing here;
     * the row comes back only through onListItemFocus.
     */
    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            if (dy > DEFAULT_POSITION) {
                hideSearchInput()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager attaches the returned root itself.
        _binding = FragmentTvSearchBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Destroys the recognizer together with the view, since the next onViewCreated makes a new
        // SpeechToText.
        speechToText?.recognizer?.destroy()
        focusedSectionIndex = -1
        focusedItemIndex = -1
        _binding = null
    }

    /**
     * If no result was clicked, the pause is reported as abandonment by navigation. With a query
     * it is reported as a LIST view with the query and the selected types; with no query it is
     * reported as a NO_INPUT view. The binding is still valid here, because onDestroyView comes
     * after onPause, so getSelectedSearchTypes can read the tab row.
     */
    override fun onPause() {
        super.onPause()
        impressionCache.clear()
        // resultClicked is set in onAssetClick, so opening a result does not count as abandoning
        // the search.
        if (!viewModel.getUiState().search.resultClicked) {
            if (viewModel.getUiState().search.query.isNotEmpty()) {
                trackingManager.trackSearchEvent(
                    SearchEvent.SearchAbandonment(
                        SearchAbandonmentType.NAVIGATION,
                        SearchViewType.LIST,
                        viewModel.getUiState().search.query,
                        getSelectedSearchTypes(),
                    ),
                )
            } else {
                trackingManager.trackSearchEvent(
                    SearchEvent.SearchAbandonment(
                        SearchAbandonmentType.NAVIGATION,
                        SearchViewType.NO_INPUT,
                        null,
                        emptyList(),
                    ),
                )
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Sent on every resume, so coming back from the player or a page counts as a new page
        // view.
        trackingManager.trackPageEvent(PageEvent.PageViewEvent(PAGE_NAME))
    }

    override fun requestFocus() {
        // With results, focus returns to the last focused section and item. Otherwise it goes to
        // the search icon.
        if (viewModel.getUiState().search.hasResults) {
            binding.searchResultList.requestFocusAt(focusedSectionIndex, focusedItemIndex)
        } else {
            binding.searchIconButton.requestFocus()
        }
    }

    /**
     * Installs focus and key routing first, then the text, voice and observer wiring, and finally
     * a one-time focus request after the next layout.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The list's own next view is returned unless Up jumps to the search icon, which it does
        // only if the view has an up neighbour, results exist and the input row is showing. Down
        // never redirects; it only hides the input row.
        binding.searchResultList.onInterceptFocusSearch = { _, direction, next, _ ->
            when (direction) {
                View.FOCUS_UP -> {
                    if (
                        next != null &&
                        viewModel.getUiState().search.hasResults &&
                        binding.searchInputLayout.isVisible
                    ) {
                        binding.searchIconButton
                    } else {
                        next
                    }
                }
                View.FOCUS_DOWN -> {
                    if (next != null && viewModel.getUiState().search.hasResults) {
                        // Moving down inside results fades out the input row. The list still gets
                        // its own next view.
                        hideSearchInput()
                    }
                    next
                }
                else -> next
            }
        }
        binding.searchResultList.apply {
            onItemFocus = ::onListItemFocus
            // Removing before adding keeps this listener registered at most once on the list.
            removeOnScrollListener(scrollListener)
            addOnScrollListener(scrollListener)
            // Only impressions the cache has not seen are tracked.
            impressionCallback = { trackingManager.trackImpressionEvents(impressionCache.filterNewImpressions(it)) }
            trackingPageName = PAGE_NAME
        }

        binding.searchEdit.apply {
            // Focusing the field clears the no-content notice so it does not sit under a new
            // query.
            setOnFocusChangeListener { _, hasFocus ->
                if (hasFocus && binding.searchNoContentFound.isVisible) {
                    binding.searchNoContentFound.hide()
                }
            }
            // Acts only on ACTION_DOWN. Returning true consumes the key; returning false lets the
            // default handling run.
            setOnKeyListener { _, keyCode, keyEvent ->
                if (keyEvent.action == KeyEvent.ACTION_DOWN) {
                    when (keyCode) {
                        KeyEvent.KEYCODE_DPAD_DOWN -> {
                            // Down goes to the results only when there are results and the
                            // no-content notice is hidden. Otherwise the key is left unhandled.
                            if (viewModel.getUiState().search.hasResults && !binding.searchNoContentFound.isVisible) {
                                binding.searchResultList.requestFocusAt(focusedSectionIndex, focusedItemIndex)
                                true
                            } else false
                        }
                        KeyEvent.KEYCODE_DPAD_LEFT -> {
                            if (binding.searchEdit.isFocused) {
                                binding.searchIconButton.requestFocus()
                                true
                            } else false
                        }
                        KeyEvent.KEYCODE_DPAD_RIGHT -> {
                            if (binding.searchEdit.isFocused) {
                                binding.searchVoiceButton.requestFocus()
                                true
                            } else false
                        }
                        // Hides the notice but returns false, so the field's own Enter/centre
                        // handling still runs.
                        KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_DPAD_CENTER -> {
                            hideNoContentFound()
                            false
                        }
                        else -> false
                    }
                } else false
            }

            // For IME_ACTION_SEARCH with text, this hides the keyboard and moves focus to the
            // first item of the first section. It then returns false so the default action still
            // runs. Any other action is consumed by returning true.
            setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    val length = binding.searchEdit.text?.length ?: 0
                    if (length > 0) {
                        (requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                            .hideSoftInputFromWindow(binding.searchEdit.windowToken, InputMethodManager.RESULT_UNCHANGED_SHOWN)
                        // Tells the root's parent that the result list inside the root is taking
                        // focus, before the list focuses position 0, 0.
                        binding.root.parent.requestChildFocus(binding.root, binding.searchResultList)
                        binding.searchResultList.requestFocusAt(0, 0)
                    }
                    false
                } else {
                    true
                }
            }

            addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(editable: Editable?) {
                    // Edits made while not resumed, such as text restored with the view, leave
                    // search state, focus indices and running searches untouched.
                    if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                        // A new query invalidates the stored position, so the next move into the
                        // list does not use indices from old results.
                        focusedSectionIndex = -1
                        focusedItemIndex = -1
                        val query = editable?.toString()
                        // A hardware keyboard lets the search start sooner after typing
                        val searchDelay = if (resources.configuration.keyboard == Configuration.KEYBOARD_QWERTY) {
                            // Delay in milliseconds passed to newSearch: 666 with a QWERTY
                            // hardware keyboard, otherwise 3000.
                            666L
                        } else {
                            3000L
                        }
                        if (!query.isNullOrEmpty()) {
                            // When matchesQuery returns true, the running search is cancelled and
                            // state is reset to EMPTY with the new query, then a delayed search
                            // starts. Otherwise only the query text changes and the current
                            // results are kept.
                            if (viewModel.searchService.matchesQuery(query, viewModel.getUiState().search)) {
                                viewModel.searchJob?.cancel()
                                // Read before the state is overwritten below. The deletion check
                                // compares against the query that was shown until now.
                                val previousQuery = viewModel.getUiState().search.query
                                // Deleting from the end turns the flag on: "abc" to "ab" is
                                // shorter and a prefix of the old query. Typing on from there
                                // turns it off: "ab" to "abx" extends the old query. Any other
                                // change, such as replacing the text, leaves the flag as it was.
                                if (!viewModel.isDeletingQuery.value &&
                                    query.length < previousQuery.length &&
                                    previousQuery.startsWith(query)
                                ) {
                                    viewModel.isDeletingQuery.value = true
                                } else if (viewModel.isDeletingQuery.value &&
                                    query.length > previousQuery.length &&
                                    query.startsWith(previousQuery)
                                ) {
                                    viewModel.isDeletingQuery.value = false
                                }
                                // didModifyExistingItems true makes setResults clear the recycled
                                // view pool when this state is rendered.
                                viewModel.uiState.value = viewModel.getUiState().copy(
                                    search = SearchState.EMPTY.copy(query = query, resultClicked = false),
                                    didModifyExistingItems = true,
                                )
                                viewModel.newSearch(searchDelay)
                            } else {
                                viewModel.uiState.value = viewModel.getUiState().copy(
                                    search = viewModel.getUiState().search.copy(query = query, resultClicked = false),
                                )
                            }
                        } else {
                            // Clearing the field cancels and drops the search job, resets state to
                            // EMPTY and ends any deletion run. The next typed query is therefore
                            // compared from a clean start.
                            viewModel.searchJob?.cancel()
                            viewModel.searchJob = null
                            viewModel.uiState.value = viewModel.getUiState().copy(
                                search = SearchState.EMPTY,
                                didModifyExistingItems = true,
                            )
                            viewModel.isDeletingQuery.value = false
                        }
                    }
                }

                override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {}
            })
        }

        binding.searchIconButton.apply {
            // Right goes to the text field. Down always goes to the stored list position, even
            // with no results. Up goes there only when results exist.
            setOnKeyListener { _, keyCode, keyEvent ->
                if (keyEvent.action == KeyEvent.ACTION_DOWN) {
                    when (keyCode) {
                        KeyEvent.KEYCODE_DPAD_RIGHT -> {
                            binding.searchEdit.requestFocus()
                            true
                        }
                        KeyEvent.KEYCODE_DPAD_DOWN -> {
                            binding.searchResultList.requestFocusAt(focusedSectionIndex, focusedItemIndex)
                            true
                        }
                        KeyEvent.KEYCODE_DPAD_UP -> if (viewModel.getUiState().search.hasResults) {
                            binding.searchResultList.requestFocusAt(focusedSectionIndex, focusedItemIndex)
                            true
                        } else {
                            false
                        }

                        else -> false
                    }
                } else {
                    false
                }
            }
            // Clicking the icon focuses the text field and asks the input method to show its
            // keyboard implicitly.
            setOnClickListener {
                binding.searchEdit.apply {
                    requestFocus()
                    val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    inputMethodManager.showSoftInput(binding.searchEdit, InputMethodManager.SHOW_IMPLICIT)
                }
            }
        }

        speechToText = SpeechToText(
            requireContext(),
            object : SpeechToTextListener {
                override fun onListeningReset() {
                    // Each reset asks for the microphone permission again; the answer is not read
                    // here.
                    permissionLauncher.launch(Manifest.permission.RECORD_AUDIO)
                }

                override fun onListeningStarted() {
                    hideNoContentFound()
                    binding.searchEdit.setHint(R.string.search__voice_hint)
                    // Clearing the text runs afterTextChanged with an empty query, which resets
                    // search state before the spoken text arrives.
                    binding.searchEdit.text?.clear()
                    binding.searchVoiceButton.apply {
                        iconView.isSelected = true
                        animationView.fadeIn(500L)
                        animationView.playAnimation()
                    }
                }

                override fun onResult(text: String) {
                    // Setting the text goes through the same TextWatcher as typing, so a spoken
                    // query searches like a typed one.
                    binding.searchEdit.setText(text)
                }

                override fun onListeningStopped() {
                    binding.searchEdit.setHint(R.string.search__searchfield_pre_typing)
                    binding.searchVoiceButton.apply {
                        iconView.isSelected = false
                        animationView.fadeOut(500L)
                        animationView.cancelAnimation()
                    }
                }

                override fun onListeningCancelled() {
                    Timber.d("Can't initiate voice search for device")
                    // Shows an OK dialog and focuses its button, so a D-pad user can dismiss it
                    // straight away.
                    val builder = AlertDialog.Builder(requireActivity())
                    builder.setTitle(R.string.app_name)
                    builder.setMessage(R.string.search__voice_not_supported)
                    builder.create()
                    builder.setPositiveButton(R.string.general__ok, null)
                        .show()
                        .getButton(AlertDialog.BUTTON_POSITIVE)
                        .requestFocus()
                }
            }
        )

        binding.searchVoiceButton.apply {
            // Down moves from the voice button to the stored list position, but only when there
            // are results.
            setOnKeyListener { _, keyCode, keyEvent ->
                if (keyEvent.action == KeyEvent.ACTION_DOWN &&
                    keyCode == KeyEvent.KEYCODE_DPAD_DOWN &&
                    viewModel.getUiState().search.hasResults
                ) {
                    binding.searchResultList.requestFocusAt(focusedSectionIndex, focusedItemIndex)
                    true
                } else {
                    false
                }
            }
            // Does nothing if speechToText is null, which is only before this view's setup.
            setOnClickListener { speechToText?.startListening() }
        }

        // Both observers are bound to the view lifecycle, so they are removed in onDestroyView
        // along with the binding they use.
        viewModel.uiStateLiveData.observe(viewLifecycleOwner, onUiStateChanged)
        // Renders each state's result sections; registered after onUiStateChanged so it runs last.
        viewModel.uiStateLiveData.observe(viewLifecycleOwner, SearchStateHandler(this, 0)::invoke)
        // Deletion-flag changes are also routed to a SearchStateHandler, built with 1 instead of
        // 0.
        viewModel.isDeletingQuery.liveData.observe(viewLifecycleOwner, SearchStateHandler(this, 1)::invoke)
        // Only the end of loading has an effect here, hiding the loading backgrounds. The start of
        // loading changes nothing in this fragment.
        viewModel.isLoadingLiveData.liveData.observe(viewLifecycleOwner, onLoadingChanged)

        // Runs once after the next layout. If the list is already scrolled, the input row is
        // hidden before focus is placed.
        binding.root.doOnNextLayout {
            if (binding.searchResultList.computeVerticalScrollOffset() > 0) {
                hideSearchInput()
            }
            requestFocus()
        }
    }

    /**
     * Called from onLoadingChanged when loading ends.
     */
    internal fun hideBackground() {
        binding.progressLayout.background.hide()
        // The searching branch shows the loading background under this name.
        binding.searchBackgroundLayout.background.hide()
    }

    internal fun hideNoContentFound() {
        binding.searchNoContentFound.hide()
    }

    private fun hideSearchInput() {
        // The visibility check keeps repeated scroll events from restarting the fade.
        if (binding.searchInputLayout.isVisible) {
            binding.searchInputLayout.fadeOut(500L)
        }
    }

    /**
     * Stores the focused position, which every later requestFocusAt in this fragment reuses. For
     * grid sections it asks the view model for more items under the current asset filter, using
     * the focused item index. It then decides whether the input row should reappear.
     */
    private fun onListItemFocus(section: TV4MultipleListItem, index: Int, itemIndex: Int) {
        focusedSectionIndex = index
        focusedItemIndex = itemIndex

        when (section) {
            is TV4MultipleListItem.TV4MultipleListClipsGridItem,
            is TV4MultipleListItem.TV4MultipleListProgramsGridItem,
            is TV4MultipleListItem.TV4MultipleListSportEventsGridItem,
            is TV4MultipleListItem.TV4AssetGridItem,
            is TV4MultipleListItem.TV4MultipleListPagesGridItem,
            -> {
                when (viewModel.getUiState().assetFilter) {
                    SearchAssetFilter.PROGRAMS -> viewModel.tryLoadMoreProgramGridItems(itemIndex)
                    SearchAssetFilter.CLIPS -> viewModel.tryLoadMoreClipGridItems(itemIndex)
                    SearchAssetFilter.SPORT_EVENTS -> viewModel.tryLoadMoreSportEventGridItems(itemIndex)
                    SearchAssetFilter.PAGES -> viewModel.tryLoadMorePageGridItems(itemIndex)
                    SearchAssetFilter.ALL -> viewModel.tryLoadMoreAllGridItems(itemIndex)
                }
            }
            else -> Unit
        }

        // True only for the first four items of the popular grid at list position 0. For example,
        // item 2 there brings the row back, and item 5 does not.
        val firstPopularResultSection = index == DEFAULT_POSITION && section.id == POPULAR_GRID_SECTION_ID && itemIndex < 4
        val firstHistoryResultSection = index == DEFAULT_POSITION && section.id == HISTORY_GRID_SECTION_ID && itemIndex < 4
        val showSearchInput = section is TV4MultipleListItem.TV4MultipleListTabsListItem || firstPopularResultSection || firstHistoryResultSection
        // isInvisible matches only View.INVISIBLE, so a row that was set to GONE is not faded back
        // in here.
        if (showSearchInput && binding.searchInputLayout.isInvisible) {
            binding.searchInputLayout.fadeIn(500L)
        }
    }

    /**
     * Index of the selected tab in a tabs row, when the first list item is one. Returns null when
     * there is no tabs row or no tab is selected, since indexOfFirst gives -1 and takeIf drops it.
     */
    internal val selectedTabIndex: Int?
        get() {
            return (
                binding.searchResultList.multipleListAdapter.currentList
                    .getOrNull(0) as? TV4MultipleListItem.TV4MultipleListTabsListItem
                )?.items
                ?.indexOfFirst { it.isSelected }
                ?.takeIf { it >= 0 }
        }

    /**
     * With the user flag set, the result is series and movies regardless of tabs. Otherwise the
     * selected tab's title is matched against localized tab labels. No tabs row gives an empty
     * list. A tabs row with nothing selected makes first throw NoSuchElementException.
     */
    internal fun getSelectedSearchTypes(): List<ListSearchTypes> {
        return if (viewModel.isUserFlagSet()) {
            listOf(ListSearchTypes.SERIES, ListSearchTypes.MOVIE)
        } else {
            val selectedTabLabel = (
                binding.searchResultList.multipleListAdapter.currentList
                    .getOrNull(0) as? TV4MultipleListItem.TV4MultipleListTabsListItem
                )?.items?.first { it.isSelected }?.title
            when (selectedTabLabel) {
                getString(R.string.search__tabs__all_results) -> listOf(ListSearchTypes.SERIES, ListSearchTypes.MOVIE, ListSearchTypes.CLIP, ListSearchTypes.SPORT_EVENT, ListSearchTypes.PAGE)
                getString(R.string.search__tabs__programs) -> listOf(ListSearchTypes.SERIES, ListSearchTypes.MOVIE,)
                getString(R.string.search__tabs__clips) -> listOf(ListSearchTypes.CLIP)
                getString(R.string.search__tabs__sportevent) -> listOf(ListSearchTypes.SPORT_EVENT)
                getString(R.string.search__tabs__pages) -> listOf(ListSearchTypes.PAGE)
                else -> emptyList()
            }
        }
    }

    /**
     * Every state emission re-sets the sections the list already holds; SearchStateHandler,
     * observed after this, replaces them.
     */
    private val onUiStateChanged: (SearchUiState) -> Unit = { state ->
        showSearchResults(state)
    }

    private val onLoadingChanged: (Boolean) -> Unit = { isLoading ->
        if (!isLoading) {
            hideBackground()
        }
    }

    /**
     * When results exist, the no-content notice is hidden and a one-shot listener is added. It
     * refocuses the stored position after the list's next layout. Each state with results adds a
     * new listener, and each one removes itself after one call.
     */
    private fun showSearchResults(state: SearchUiState) {
        setResults(state.sections, state.didModifyExistingItems)
        if (state.search.hasResults) {
            hideNoContentFound()
            binding.searchResultList.addOnLayoutChangeListener(SearchResultsLayoutListener(this, binding))
        }
    }

    /**
     * When the layout changed, the recycled view pool is cleared so views made for the old
     * sections are not reused.
     */
    internal fun setResults(items: List<TV4MultipleListItem>, didModifyExistingLayout: Boolean) {
        binding.searchResultList.setItems(items, didModifyExistingLayout)
        if (didModifyExistingLayout) {
            binding.searchResultList.recycledViewPool.clear()
        }
        lastResultIndex = items.lastIndex
    }

    /**
     * resultClicked is marked first so the pause caused by leaving the screen is not tracked as
     * abandonment. A click event with the current query is sent. Movies, series, clips, sport
     * events and pages are added to search history.
     */
    internal fun onAssetClick(items: List<Asset>, asset: Asset, trackingData: PanelMetaData) {
        viewModel.uiState.value = viewModel.getUiState().copy(
            search = viewModel.getUiState().search.copy(resultClicked = true),
        )
        trackingManager.trackEvent(
            trackingData.createAssetMetaData(
                asset,
                viewModel.getUiState().search.query
            ).toClickEvent()
        )
        val searchHistoryType = when (asset) {
            is Movie -> SearchHistoryType.MOVIE
            is Series -> SearchHistoryType.SERIES
            is Clip -> SearchHistoryType.CLIP
            is SportEvent -> SearchHistoryType.SPORT_EVENT
            is Page -> SearchHistoryType.PAGE
            else -> null
        }

        if (searchHistoryType != null) {
            viewModel.addSearchHistory(asset.id, searchHistoryType)
            // With no query, the click is reported as a no-input click. Its position is the
            // asset's index in the panel's items, and its section comes from the panel title. A
            // title matching neither heading returns from onAssetClick, so no navigation below
            // takes place.
            if (viewModel.getUiState().search.query.isEmpty()) {
                trackingManager.trackSearchEvent(
                    SearchEvent.SearchNoInputClick(
                        asset.id,
                        ListSearchTypes.safeValueOf(searchHistoryType.rawValue),
                        items.indexOf(asset),
                        when (trackingData.panelTitle) {
                            getString(R.string.search__popular_searches) -> SearchNoInputSection.POPULAR
                            getString(R.string.search__search_history__headline) -> SearchNoInputSection.HISTORY
                            else -> return
                        }
                    )
                )
            }
        }

        // Clips open the player with the panel's other clips as side-panel data. Pages are
        // selected in the hub. A series with a subtitle selects the hub page named by that
        // subtitle, while other program assets open through CdpLauncher by id. Assets matching
        // none of these get only the tracking and history above.
        when (asset) {
            is Clip -> {
                val clipItems = items.filterIsInstance<Clip>()
                tvPlayerLauncher.launch(
                    requireContext(),
                    asset.id,
                    false,
                    launcher = playerResultLauncher,
                    sidePanelData = clipItems,
                    trackingPageName = PAGE_NAME
                )
            }
            is Page -> {
                tvHubViewModel.selectPage(
                    TvHubViewModel.PageEvent.SelectPageEvent(asset.id, asset.type)
                )
            }
            is ProgramAsset -> {
                val programTitle = if (asset is Series) {
                    asset.subtitle
                } else {
                    null
                }
                if (programTitle == null) {
                    CdpLauncher.launch(
                        requireContext(),
                        asset.id
                    )
                } else {
                    tvHubViewModel.selectPage(
                        TvHubViewModel.PageEvent.SelectPageEvent(programTitle)
                    )
                }
            }
            else -> Unit
        }
    }

    private fun createProgramsGridItem(
        sectionTitle: String,
        items: List<ProgramAsset>,
        trackingPanelId: String,
    ): TV4MultipleListItem.TV4MultipleListProgramsGridItem {
        val panelData = PanelMetaData(PAGE_NAME, null, trackingPanelId, 0)
        return TV4MultipleListItem.TV4MultipleListProgramsGridItem(
            sectionTitle,
            items = items.map { item ->
                TV4ProgramListItem(
                    sectionTitle,
                    item,
                    item.images.main16x9.url,
                    { onAssetClick(items, item, panelData) },
                    { showContextMenu(item) }
                )
            },
            title = trackingPanelId
        )
    }

    internal fun showContextMenu(asset: Asset) {
        // Only movies, series and clips have a menu config. Any other asset throws
        // IllegalArgumentException.
        val contextMenuConfig = when (asset) {
            is Movie -> movieContextMenuConfig(asset)
            is Series -> seriesContextMenuConfig(asset)
            is Clip -> clipContextMenuConfig(asset)
            else -> throw IllegalArgumentException("Invalid asset class")
        }
        // Each call builds a new menu fragment, shown in this fragment's child fragment manager
        // with the search page as its source.
        val contextMenuFragment = ContextMenuFragment.newInstance(contextMenuConfig, PagePanelSource.fromPageName(PAGE_NAME))
        if (!contextMenuFragment.isAdded) {
            contextMenuFragment.show(childFragmentManager, "ContextMenuFragment")
        }
    }

    /**
     * Builds one list item per movie, series, clip, sport event or page. Other asset kinds are
     * dropped. Each item's click passes the full input list, which gives onAssetClick the position
     * and the clip side panel.
     */
    private fun toListItems(
        items: List<Asset>,
        panelTitle: String,
        trackingData: PanelMetaData,
    ) = arrayListOf<Any>().apply {
        items.forEach { asset ->
            when (asset) {
                is Movie -> this += TV4ProgramListItem(
                    panelTitle,
                    asset,
                    asset.images.main16x9.url,
                    { onAssetClick(items, asset, trackingData) },
                    { showContextMenu(asset) }
                )
                is Series -> this += TV4ProgramListItem(
                    panelTitle,
                    asset,
                    asset.images.main16x9.url,
                    { onAssetClick(items, asset, trackingData) },
                    { showContextMenu(asset) }
                )
                is Clip -> this += TV4ClipListItem(
                    panelTitle,
                    asset,
                    asset.image16x9.url,
                    { onAssetClick(items, asset, trackingData) },
                    { showContextMenu(asset) }
                )
                is SportEvent -> this += TV4SportEventListItem(
                    panelTitle,
                    asset,
                    asset.images.main16x9.url,
                    { onAssetClick(items, asset, trackingData) },
                    { showContextMenu(asset) },
                )
                is Page -> this += TV4PageItem(
                    panelTitle,
                    asset,
                    { onAssetClick(items, asset, trackingData) },
                    { showContextMenu(asset) }
                )
            }
        }
    }

    /**
     * A grid of the given assets (of any kind toListItems knows) under sectionId, tracked as
     * panel position 0 of this page.
     */
    internal fun createAssetGridItem(sectionId: String, items: List<Any>, title: String?) =
        TV4MultipleListItem.TV4AssetGridItem(
            sectionId,
            title,
            items = toAssetItems(items, sectionId, PanelMetaData(PAGE_NAME, null, title, 0)),
        )

    /** The list items toListItems makes, as the asset grids hold them. */
    internal fun toAssetItems(items: List<Any>, sectionId: String, trackingData: PanelMetaData): List<TV4AssetListItem> =
        toListItems(items.filterIsInstance<Asset>(), sectionId, trackingData).filterIsInstance<TV4AssetListItem>()

    /**
     * The state carries no built sections: SearchStateHandler builds them from the state and
     * renders them, as this fragment's last observer. Until then the list keeps what it shows
     * (nothing before the list's first items, when it has no adapter yet).
     */
    private val SearchUiState.sections: List<TV4MultipleListItem>
        get() = (binding.searchResultList.adapter as? TV4MultipleListAdapter)?.currentList.orEmpty()

    companion object {
        // Used both as the scroll-delta threshold for hiding the input row and as the list
        // position where the popular and history grids bring it back.
        private const val DEFAULT_POSITION = 0
        // The same name is used for page views, the list's tracking, panel metadata, the player's
        // tracking and the context menu's source.
        private const val PAGE_NAME = "/search"
        private const val POPULAR_GRID_SECTION_ID = "section_id_popular_grid"
        private const val HISTORY_GRID_SECTION_ID = "section_id_history_grid"
    }
}
