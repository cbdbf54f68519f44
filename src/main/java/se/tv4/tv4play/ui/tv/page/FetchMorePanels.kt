/*
 * Appends the next batch of panels to the view model's page. It stops early when no page is loaded
 * or the page has no next batch. Otherwise it requests panels from the stored next offset, fills
 * in any continue-watching panel, and merges the result into the page.
 */
package se.tv4.tv4play.ui.tv.page

import se.tv4.tv4play.api.util.RemoteApiException
import timber.log.Timber

class FetchMorePanels(
    private val model: TVContentPageViewModel
) {
    suspend operator fun invoke() {
        val loadedPage = model.page
        if (loadedPage == null) {
            Timber.w("Could not fetch more panels for undefined page")
            return
        }
        if (!loadedPage.content.pagination.hasNextPage) {
            return
        }

        try {
            val newPageWithPanels = model.pageApi.getPageWithPanels(
                pageId = model.config.pageId,
                panelOffset = loadedPage.content.pagination.nextPageOffset,
                panelLimit = model.config.panelLimits.panelLimit,
                panelItemLimit = model.config.panelLimits.panelItemLimit
            )

            val updated = model.updatePageWithPopulatedContinueWatchingPanel(newPageWithPanels)
            val currentPage = model.page
            // model.page is read again because it may change while the request is suspended; if it
            // was cleared, the page read at the start is used. A failed request goes through
            // handleLoadError, which empties the shown items.
            model.updatePageState(updated.merge(currentPage ?: loadedPage))
        } catch (err: RemoteApiException) {
            model.handleLoadError(err)
        }
    }
}
