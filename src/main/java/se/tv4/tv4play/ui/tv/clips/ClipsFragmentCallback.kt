/*
 * One function object serves as several of the fragment's callbacks, with kind choosing the
 * behaviour: forward a chosen page to pageViewModel, send impressions to tracking after the
 * impressionCache filters them, or render a ClipsPageState. Rendering runs in a fixed order:
 * loading overlay, page-view tracking when the selected page changes, the page filter list and its
 * error dialog, then the clip panels. State is shared through the fragment's pageName,
 * impressionCache and adapters, so the render step must run before panel items read pageName.
 */
package se.tv4.tv4play.ui.tv.clips

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import java.util.Locale
import se.tv4.tv4play.domain.model.content.page.Page
import se.tv4.tv4play.domain.model.content.page.PageWithPanels
import se.tv4.tv4play.domain.model.content.panel.ClipsPanel
import se.tv4.tv4play.services.tracking.content.PanelMetaData
import se.tv4.tv4play.services.tracking.events.PageEvent
import se.tv4.tv4play.services.util.RequestState
import se.tv4.tv4play.ui.common.dialogs.ErrorDialog
import se.tv4.tv4play.ui.common.favorites.FavoritesViewModel
import se.tv4.tv4play.ui.mobile.clips.ClipsPageViewModel
import se.tv4.tv4play.ui.mobile.player.PlayerActionFunction
import se.tv4.tv4play.ui.mobile.search.clips.ClickActionLambda
import se.tv4.tv4play.ui.tv.lists.clip.model.TV4ClipListItem
import se.tv4.tv4play.ui.tv.lists.multiple.model.TV4MultipleListItem

class ClipsFragmentCallback(val fragment: ClipsFragment, val kind: Int) : (Any?) -> Unit {

    // kind 0 selects a page, 1 tracks new impressions, anything else renders a ClipsPageState
    override operator fun invoke(value: Any?) {
        when (kind) {
            0 -> {
                // Any value that is not a Page makes this cast throw.
                val page = value as Page
                fragment.pageViewModel.selectPage(page)
            }
            1 -> {
                @Suppress("UNCHECKED_CAST")
                val impressions = value as List<Nothing>
                // The cache is cleared whenever the page name changes below, so the same
                // impressions count again on a new page.
                fragment.trackingManager.trackImpressionEvents(
                  fragment.impressionCache.filterNewImpressions(impressions)
                )
            }
            else -> {
                val state = value as ClipsPageViewModel.ClipsPageState
                // The overlay shows while either request is Loading. For example, pages in Success
                // and the selected page in Loading gives VISIBLE.
                fragment.binding!!.loading.background.visibility = if (state.pagesRequest is RequestState.Loading || state.selectedPageRequest is RequestState.Loading) View.VISIBLE else View.GONE
                state.selectedPage?.let {
                    // The title is lowercased and each run of non-alphanumeric characters becomes
                    // one dash. For example, "Top Clips!" becomes "top-clips-", giving
                    // "/clips?section=top-clips-".
                    val pageName = "/clips?section=${
                        "[^\\p{Alnum}]+".toRegex().replace(
                          it.title.lowercase(Locale.ROOT),
                          "-"
                        )
                    }"
                    // Repeated states for the same page neither clear the cache nor send a second
                    // page view.
                    if (pageName != fragment.pageName) {
                        fragment.impressionCache.clear()
                        fragment.pageName = pageName
                        fragment.favoritesViewModel.trackingParams =
                          FavoritesViewModel.TrackingParams(
                            pageName
                          )
                        // The panels view gets the same name for its own tracking.
                        fragment.binding?.clipPanels?.trackingPageName = pageName
                        fragment.trackingManager.trackPageEvent(
                          PageEvent.PageViewEvent(pageName)
                        )
                    }
                }
                val pagesRequest = state.pagesRequest
                if (pagesRequest is RequestState.Failure) {
                    // Both failure branches offer a retry that refreshes the selected page.
                    ErrorDialog.show(fragment.requireContext(), { fragment.pageViewModel.refreshSelectedPage() })
                } else if (pagesRequest is RequestState.Success) {
                    @Suppress("UNCHECKED_CAST")
                    fragment.pagesAdapter.submitList(pagesRequest.data as List<Page>)
                    // Focus is taken only for a new pages request, so re-emitted states do not
                    // pull focus back to the fragment.
                    if (state.isNewPagesRequest) {
                        fragment.requestFocus()
                    }
                }
                when (val clipsRequest = state.selectedPageRequest) {
                    is RequestState.Failure -> {
                        ErrorDialog.show(fragment.requireContext(), { fragment.pageViewModel.refreshSelectedPage() })
                    }
                    is RequestState.Loading -> {
                        val pagesList = fragment.binding!!.pageFilters
                        val selectedPosition = fragment.pagesAdapter.selectedIndex
                        // The scroll is posted so that it runs after the list's pending layout. If
                        // the view is not a RecyclerView, no scroll happens.
                        pagesList.post { (pagesList as? RecyclerView)?.scrollToPosition(selectedPosition) }
                        // Old panels are cleared while the new page loads.
                        fragment.binding!!.clipPanels.setItems(emptyList(), true)
                    }
                    is RequestState.Success -> {
                        val panels = (clipsRequest.data as PageWithPanels).content.panels
                        // Only ClipsPanel instances are kept, so index counts clip panels after
                        // filtering. A null pageName is recorded as an empty string.
                        fragment.binding!!.clipPanels.setItems(panels.filterIsInstance(ClipsPanel::class.java).mapIndexed { index, panel ->
                            val panelMetaData = PanelMetaData(fragment.pageName
                              ?: "", panel.id,
                              panel.title, index)
                            TV4MultipleListItem.TV4MultipleListClipsListItem(
                              panel.id,
                              panel.title,
                              items = panel.content.items.map {
                                  // Each clip item gets its own play action and click action, both
                                  // bound to the clip and its panel.
                                  TV4ClipListItem(panel.id,
                                    it, it.image16x9.url,
                                    PlayerActionFunction(2, panelMetaData, it, fragment, panel),
                                    ClickActionLambda(6, it, panel, fragment))
                              })
                        }, true)
                    }
                    else -> {}
                }
            }
        }
    }
}
