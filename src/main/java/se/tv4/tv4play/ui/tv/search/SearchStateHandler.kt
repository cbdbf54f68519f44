/*
 * Turns values emitted to the search screen into screen updates or tracking calls, with the mode
 * fixed at construction choosing which. In mode 0 a SearchUiState selects one of four renderings:
 * the popular and history grids when searchEmpty is set, an empty list while searching, a no-match
 * message on error or no hits, or a tab row plus one grid for the active asset filter. Each
 * rendering passes its sections to fragment.setResults and then applies its visibility changes
 * under a delayed transition on the binding root. Mode 1 and the remaining mode pass their values
 * to the fragment's trackingManager.
 */
package se.tv4.tv4play.ui.tv.search

import android.transition.TransitionManager
import fi.welnevik.R
import se.tv4.tv4play.app.networking.UiActionFunction
import se.tv4.tv4play.services.tracking.content.PanelMetaData
import se.tv4.tv4play.services.tracking.events.SearchAbandonmentType
import se.tv4.tv4play.services.tracking.events.SearchEvent
import se.tv4.tv4play.services.tracking.events.SearchViewType
import se.tv4.tv4play.ui.common.widgets.view.show
import se.tv4.tv4play.ui.mobile.player.PlayerActionFunction
import se.tv4.tv4play.ui.tv.lists.clip.model.TV4ClipListItem
import se.tv4.tv4play.ui.tv.lists.multiple.model.TV4MultipleListItem
import se.tv4.tv4play.ui.tv.lists.page.model.TV4PageItem
import se.tv4.tv4play.ui.tv.lists.sportevent.model.TV4SportEventListItem
import se.tv4.tv4play.ui.tv.lists.tab.TV4TabsMode
import se.tv4.tv4play.ui.tv.lists.tab.model.TV4TabListItem

/**
 * Mode 0 renders a [SearchUiState], mode 1 tracks a search abandonment by backspace,
 * any other mode tracks a list of impressions.
 */
class SearchStateHandler(
   private val fragment: SearchFragment,
   private val mode: Int
) : Function1<Any?, Unit> {
   /**
    * The value is cast without a check, so its type must match the mode: a SearchUiState for 0, a
    * Boolean for 1 and a List for any other mode. A mismatch throws ClassCastException.
    */
   override fun invoke(value: Any?) {
      when(mode) {
         0 -> {
            val state = value as SearchUiState
            val binding = fragment.binding

            val searchEmpty = state.searchEmpty
            // didModifyExistingItems is passed as the second argument to each setResults call
            // below.
            val shouldAnimateChanges = state.didModifyExistingItems

            // The searchEmpty case is checked first, so it is rendered whatever the search status
            // is.
            if(searchEmpty) {
               val sections = mutableListOf<TV4MultipleListItem>(
                  fragment.createAssetGridItem(
                     "section_id_popular_grid",
                     state.popular,
                     fragment.getString(R.string.search__popular_searches)
                  )
               )

               // The history grid is inserted at index 0, so when history exists it sits above the
               // popular grid. With no history, only the popular grid is shown.
               if(state.history.isNotEmpty()) {
                  val text = fragment.getString(R.string.search__search_history__headline)
                  sections.add(
                     0,
                     TV4MultipleListItem.TV4AssetGridItem(
                        "section_id_history_grid",
                        text,
                        items = fragment.toAssetItems(
                           state.history,
                           "section_id_history_grid",
                           PanelMetaData("/search", null, text, 0)
                        )
                     )
                  )
               }

               // The first three branches set both focus indices to -1 before replacing the
               // sections. The results branch leaves them as they are.
               fragment.focusedSectionIndex = -1
               fragment.focusedItemIndex = -1
               fragment.setResults(sections, shouldAnimateChanges)

               // The delayed transition starts before the visibility changes below, so those
               // changes are animated on the next layout.
               TransitionManager.beginDelayedTransition(binding.root)
               fragment.hideNoContentFound()
               fragment.hideBackground()
            } else if(state.search.isSearching) {
               // While a search runs, the list is cleared and the background of
               // searchBackgroundLayout is shown rather than hidden.
               fragment.focusedSectionIndex = -1
               fragment.focusedItemIndex = -1
               fragment.setResults(emptyList(), shouldAnimateChanges)

               TransitionManager.beginDelayedTransition(binding.root)
               fragment.hideNoContentFound()
               binding.searchBackgroundLayout.background.show()
            } else if(state.search.isError || state.search.hasEmptyResults) {
               // Error and no-hit states render the same way. The message quotes the text
               // currently in the search field, not the query held in state.
               fragment.focusedSectionIndex = -1
               fragment.focusedItemIndex = -1
               fragment.setResults(emptyList(), shouldAnimateChanges)

               TransitionManager.beginDelayedTransition(binding.root)
               binding.searchNoContentFoundText.text =
                  fragment.getString(R.string.search__no_matching_result, binding.searchEdit.text)
               // With no results to move to, focus goes back to the search field. It does so before
               // the message shows: the field's focus listener hides the message when it gains focus.
               binding.searchEdit.requestFocus()
               binding.searchNoContentFound.show()
               fragment.hideBackground()
            } else {
               // If either result set is null, the handler returns without touching the list,
               // focus, message or background, so the previous rendering stays on screen.
               val allListResults = state.search.allListResults ?: return
               val typedListResults = state.search.typedListResults ?: return

               val assetFilter = state.assetFilter
               val programResult = typedListResults.programs
               val clipResult = typedListResults.clips
               val sportEventResult = typedListResults.sportEvents
               val pageResult = typedListResults.pages

               // The tab row is always the first section. listOfNotNull drops each tab whose
               // takeIf returned null. The All tab is always present, Programs appears only when
               // its result is not empty, and Clips, Sport events and Pages appear only when their
               // result is non-null and not empty. For example, with clips empty and pages null,
               // the row holds All, Programs and, if it has hits, Sport events. A tab is selected
               // when its filter equals state.assetFilter, and its SearchTabFilterAction mode, 0
               // to 4, matches that filter.
               val sections = buildList<TV4MultipleListItem> {
                  add(TV4MultipleListItem.TV4MultipleListTabsListItem(
                     listOfNotNull(
                        TV4TabListItem(
                           fragment.getString(R.string.search__tabs__all_results),
                           assetFilter == SearchAssetFilter.ALL,
                           allListResults.totalHits,
                           SearchTabFilterAction(fragment, 0)
                        ),
                        TV4TabListItem(
                           fragment.getString(R.string.search__tabs__programs),
                           assetFilter == SearchAssetFilter.PROGRAMS,
                           programResult.totalHits,
                           SearchTabFilterAction(fragment, 1)
                        ).takeIf { !programResult.empty },
                        TV4TabListItem(
                           fragment.getString(R.string.search__tabs__clips),
                           assetFilter == SearchAssetFilter.CLIPS,
                           clipResult?.totalHits ?: 0,
                           SearchTabFilterAction(fragment, 2)
                        ).takeIf { clipResult != null && !clipResult.empty },
                        TV4TabListItem(
                           fragment.getString(R.string.search__tabs__sportevent),
                           assetFilter == SearchAssetFilter.SPORT_EVENTS,
                           sportEventResult?.totalHits ?: 0,
                           SearchTabFilterAction(fragment, 3)
                        ).takeIf { sportEventResult != null && !sportEventResult.empty },
                        TV4TabListItem(
                           fragment.getString(R.string.search__tabs__pages),
                           assetFilter == SearchAssetFilter.PAGES,
                           pageResult?.totalHits ?: 0,
                           SearchTabFilterAction(fragment, 4)
                        ).takeIf { pageResult != null && !pageResult.empty }
                     ),
                     TV4TabsMode.SELECTION_ON_CLICK
                  ))

                  // Exactly one grid follows the tab row, built from the result set of the active
                  // filter. A filter whose tab was left out still gets a grid; for clips, sport
                  // events and pages it is built from an empty list when the result is null.
                  when(assetFilter) {
                     SearchAssetFilter.ALL -> {
                        // Unlike the other grids, the All grid is built directly around
                        // toAssetItems rather than through createAssetGridItem. It has a null
                        // title and panel metadata for /search.
                        add(TV4MultipleListItem.TV4AssetGridItem(
                           "section_id_all_grid",
                           null,
                           items = fragment.toAssetItems(
                              allListResults.all.items,
                              "section_id_all_grid",
                              PanelMetaData("/search", null, null, 0)
                           )
                        ))
                     }
                     SearchAssetFilter.PROGRAMS -> {
                        add(fragment.createAssetGridItem(
                           "section_id_program_grid",
                           programResult.items,
                           null
                        ))
                     }
                     SearchAssetFilter.CLIPS -> {
                        val clips = clipResult?.items ?: emptyList()
                        val panelMetaData = PanelMetaData("/search", null, null, 0)
                        // Each clip item gets a PlayerActionFunction built with the whole clip
                        // list and that clip. It also gets a lambda that builds a new
                        // UiActionFunction for the clip and invokes it each time the lambda runs.
                        add(TV4MultipleListItem.TV4MultipleListClipsGridItem(
                           items = clips.mapIndexed { _, asset ->
                              TV4ClipListItem(
                                 "section_id_clips_grid",
                                 asset,
                                 asset.image16x9.url,
                                 PlayerActionFunction(
                                    7,
                                    fragment,
                                    clips,
                                    asset,
                                    panelMetaData
                                 ),
                                 { UiActionFunction(
                                    28,
                                    fragment,
                                    asset
                                 ).invoke() }
                              )
                           },
                           title = null
                        ))
                     }
                     SearchAssetFilter.SPORT_EVENTS -> {
                        val sportEvents = sportEventResult?.items ?: emptyList()
                        val panelMetaData = PanelMetaData("/search", null, null, 0)
                        // Each sport event item gets two SportEventClickAction callbacks, with
                        // modes 0 and 1, and both carry the full sport event list and the panel
                        // metadata.
                        add(TV4MultipleListItem.TV4MultipleListSportEventsGridItem(
                           items = sportEvents.mapIndexed { _, sportEvent ->
                              TV4SportEventListItem(
                                 "section_id_sport_events_grid",
                                 sportEvent,
                                 sportEvent.images.main16x9.url,
                                 SportEventClickAction(fragment, sportEvents, sportEvent, panelMetaData, 0),
                                 SportEventClickAction(fragment, sportEvents, sportEvent, panelMetaData, 1)
                              )
                           },
                           title = null
                        ))
                     }
                     SearchAssetFilter.PAGES -> {
                        val pages = pageResult?.items ?: emptyList()
                        val panelMetaData = PanelMetaData("/search", null, null, 0)
                        // Each page item likewise gets two SearchPageListAction callbacks, with
                        // modes 0 and 1.
                        add(TV4MultipleListItem.TV4MultipleListPagesGridItem(
                           items = pages.mapIndexed { _, page ->
                              TV4PageItem(
                                 "section_id_pages_grid",
                                 page,
                                 SearchPageListAction(fragment, pages, page, panelMetaData, 0),
                                 SearchPageListAction(fragment, pages, page, panelMetaData, 1)
                              )
                           },
                           title = null
                        ))
                     }
                  }
               }

               fragment.setResults(sections, shouldAnimateChanges)

               TransitionManager.beginDelayedTransition(binding.root)
               fragment.hideNoContentFound()
               fragment.hideBackground()
               // The layout listener is added only when the search field lacks focus. A new
               // SearchResultsLayoutListener is attached on every such render.
               if(!binding.searchEdit.hasFocus()) {
                  binding.root.addOnLayoutChangeListener(SearchResultsLayoutListener(fragment, binding))
               }
            }
         }
         1 -> {
            // Only a true value is tracked. It is recorded as a backspace abandonment in list
            // view, with the query from the view model's current UI state and the fragment's
            // selected search types.
            if(value as Boolean) {
               fragment.trackingManager.trackEvent(
                  SearchEvent.SearchAbandonment(
                     SearchAbandonmentType.BACKSPACE,
                     SearchViewType.LIST,
                     fragment.viewModel.getUiState().search.query,
                     fragment.getSelectedSearchTypes()
                  )
               )
            }
         }
         else -> {
            @Suppress("UNCHECKED_CAST")
            val impressions = value as List<Nothing>
            // Only what impressionCache.filterNewImpressions returns is tracked. The unchecked cast above
            // does not check element types.
            fragment.trackingManager.trackImpressionEvents(fragment.impressionCache.filterNewImpressions(impressions))
         }
      }
   }
}
