/*
 * Loads the next batch of items for one panel and writes the grown panel back into the page.
 * Nothing is fetched when the panel's pagination has no next page. The id given as pageId goes to
 * panelApi.getPanel. The result replaces the panel inside the page snapshot given at construction,
 * not inside model.page.
 */
package se.tv4.tv4play.ui.tv.page

import se.tv4.tv4play.api.util.RemoteApiException
import se.tv4.tv4play.domain.model.content.page.PageWithPanels
import se.tv4.tv4play.domain.model.content.panel.PaginatedPanel
import se.tv4.tv4play.domain.model.content.panel.Panel
import timber.log.Timber

class FetchMorePanelItems(
    private val panel: Panel,
    private val model: TVContentPageViewModel,
    private val pageId: String,
    private val panels: PageWithPanels
) {
    suspend operator fun invoke() {
        // Callers must pass a PaginatedPanel: any other panel makes this cast throw, outside the
        // try below.
        val paginatedPanel = panel as PaginatedPanel

        if (!paginatedPanel.toPaginated().pagination.hasNextPage) {
            return
        }

        try {
            val currentPage = paginatedPanel.toPaginated().pagination.nextPageOffset
            val newPageWithPanels = model.panelApi.getPanel(
                pageId,
                currentPage,
                model.config.panelLimits.panelItemLimit
            )

            model.updatePageState(
                panels.replacePanel(
                    (newPageWithPanels as PaginatedPanel).merge(paginatedPanel)
                )
            )
        } catch (err: RemoteApiException) {
            Timber.e(err, "Failed to fetch more items for panel $pageId")
        }
    }
}
