/*
 * Loads a clips page into one observable request state, from a page section, a single panel or an
 * asset's clips panels, and extends it with more panels or more items per panel. The four
 * whole-page loads share one current job: a new page, panel or asset load cancels it, while a
 * request for more panels is skipped while it is still active. Each of these jobs gets a
 * completion handler that clears the shared slot only if no newer load has replaced it. Item
 * paging runs in separate jobs keyed by panel id. Every update re-reads the latest successful
 * page, so new results merge into what is shown.
 */
package se.tv4.tv4play.services.clip

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import se.tv4.tv4play.api.clientgateway.CdpApi
import se.tv4.tv4play.api.clientgateway.PageApi
import se.tv4.tv4play.api.clientgateway.PanelApi
import se.tv4.tv4play.api.util.RemoteApiException
import se.tv4.tv4play.domain.model.content.page.PageContent
import se.tv4.tv4play.domain.model.content.page.PageType
import se.tv4.tv4play.domain.model.content.page.PageWithPanels
import se.tv4.tv4play.domain.model.content.page.PageWithPanelsImpl
import se.tv4.tv4play.domain.model.content.pagination.Pagination
import se.tv4.tv4play.domain.model.content.panel.ClipsPanel
import se.tv4.tv4play.services.loadmore.util.shouldLoadMore
import se.tv4.tv4play.services.util.RequestState
import se.tv4.tv4play.ui.common.util.livedata.MutableLiveState
import timber.log.Timber

internal class ClipsPageUseCaseImpl(
    private val pageApi: PageApi,
    private val panelApi: PanelApi,
    private val cdpApi: CdpApi,
    private val scope: CoroutineScope
) : ClipsPageUseCase {
    var currentJob: Job? = null

    /**
     * Starts in Loading, so the loadMore methods do nothing until a first load succeeds.
     */
    override val pageState = MutableLiveState<RequestState<PageWithPanels>>(RequestState.Loading())

    /**
     * Holds one entry per panel with an item request in flight. The entry is removed when its job
     * completes, whether it finished, failed or was cancelled.
     */
    internal val panelJobs = mutableMapOf<String, Job?>()

    override fun loadPage(pageId: String) {
        // Cancelling the previous job stops its late result from overwriting this page.
        currentJob?.cancel()
        currentJob = scope.launch {
            pageState.update(RequestState.Loading())
            try {
                // Offset 0 fetches the first section. loadMorePanels later continues from this
                // page's next offset.
                val page = pageApi.getPageSection(pageId, 0)
                pageState.update(RequestState.Success(page))
            } catch (error: RemoteApiException) {
                pageState.update(RequestState.Failure(message = error.message, error = error.cause))
            }
        }
        currentJob?.invokeOnCompletion(ClipsJobCompletionHandler(this, 2))
    }

    override fun loadSinglePanel(panelId: String, title: String) {
        currentJob?.cancel()
        currentJob = scope.launch {
            pageState.update(RequestState.Loading())

            try {
                val panel = panelApi.getPanel(panelId, 0, limit = 6)
                // Wraps the single panel in a page with an empty id and empty page-level
                // pagination. The panel keeps its own pagination for item paging.
                val page = PageWithPanelsImpl(
                    "",
                    PageType.CLIP_PAGE,
                    title,
                    null,
                    PageContent(listOf(panel), Pagination.EMPTY)
                )
                pageState.update(RequestState.Success(page))
            } catch (error: RemoteApiException) {
                pageState.update(RequestState.Failure(error.message, error.cause))
            }
        }

        currentJob?.invokeOnCompletion(ClipsJobCompletionHandler(this))
    }

    override fun loadMoreItems(panelId: String) {
        // Ignores repeat calls for a panel whose request is still running, for example when
        // scrolling crosses the threshold several times.
        if (panelJobs[panelId]?.isActive == true) {
            return
        }

        panelJobs[panelId] = scope.launch {
            // Both exits end the job quietly, with no state change, when the panel is missing, is
            // not a clips panel, or is already on its last page.
            val panel = findPanel(panelId) ?: return@launch
            val pagination = panel.content.pagination
            if (!pagination.hasNextPage) {
                return@launch
            }

            try {
                val morePanel = panelApi.getPanel(panelId, pagination.nextPageOffset, 6)
                // The page and panel are looked up again after the request, since the page may
                // have changed meanwhile. Items are appended to the current panel, not to the one
                // read before the call.
                val updatedPage = getCurrentPage()
                val panelInPage = findPanel(panelId)
                if (morePanel !is ClipsPanel) {
                    Timber.wtf("Could not fetch more clips for non clip panel")
                } else if (updatedPage != null && panelInPage != null) {
                    pageState.update(RequestState.Success(updatedPage.replacePanel(morePanel.appendTo(panelInPage))))
                } else {
                    Timber.wtf("Could not fetch more clips for undefined page panel")
                }
            } catch (error: RemoteApiException) {
                Timber.d(error, "Failed to fetch more clips")
            }
        }

        panelJobs[panelId]?.invokeOnCompletion { panelJobs.remove(panelId) }
    }

    override fun loadMorePanels(pageId: String) {
        // Unlike the other loads, this one does not cancel. A running job of any kind, including a
        // full page load, makes the call a no-op.
        val currentJob = currentJob
        if (currentJob?.isActive == true) {
            return
        }

        this.currentJob = scope.launch {
            // Without a successful page there is no offset to continue from, so nothing is
            // fetched.
            val currentPage = getCurrentPage() ?: return@launch

            try {
                val morePanels = pageApi.getPageSection(
                    pageId,
                    currentPage.content.pagination.nextPageOffset
                )
                pageState.update(RequestState.Success(morePanels.merge(currentPage)))
            } catch (error: RemoteApiException) {
                // A failure here replaces the whole page state, unlike item paging, which only
                // logs.
                pageState.update(RequestState.Failure(error.message, error.cause))
            }
        }

        this.currentJob?.invokeOnCompletion(ClipsJobCompletionHandler(this, 3))
    }

    override fun loadMoreIfNeeded(currentIndex: Int, thresholdIndex: Int) {
        val page = getCurrentPage() ?: return
        // The index counts panels on the page. Out-of-range indexes and non-clip panels are
        // ignored.
        val panel = page.content.panels.getOrNull(currentIndex) ?: return
        if (panel !is ClipsPanel) return

        val pagination = panel.content.pagination
        // hasNextPage is checked first, so shouldLoadMore runs only when another page exists.
        val hasMoreItems = pagination.hasNextPage && shouldLoadMore(
            thresholdIndex,
            3,
            panel.content.items)
        if (hasMoreItems) {
            loadMoreItems(panel.id)
        }
    }

    override fun loadAssetPanels(assetId: String) {
        currentJob?.cancel()
        currentJob = scope.launch {
            pageState.update(RequestState.Loading())

            try {
                val result = cdpApi.fetchCdpProgram(assetId, withPanels = true)
                val page = PageWithPanelsImpl(
                    "",
                    PageType.CLIP_PAGE,
                    result.title,
                    null,
                    PageContent(
                        panels = result.cdpContent?.clipsPanels.orEmpty(),
                        pagination = Pagination.EMPTY
                    )
                )
                pageState.update(RequestState.Success(page))
            } catch (error: RemoteApiException) {
                pageState.update(RequestState.Failure(error.message, error.cause))
            }
        }

        currentJob?.invokeOnCompletion(ClipsJobCompletionHandler(this, 1))
    }

    private fun getCurrentPage(): PageWithPanels? {
        // Null while loading or after a failure.
        return (pageState.value as? RequestState.Success)?.data
    }

    /**
     * Null when no panel has the id or the match is not a clips panel.
     */
    private fun findPanel(panelId: String): ClipsPanel? {
        return getCurrentPage()
            ?.content
            ?.panels
            ?.find { it.id == panelId } as? ClipsPanel
    }
}
