/*
 * Loads a panel in pages of 16 items through PanelApi and publishes the result as UiState via
 * LiveData. fetchPanel always restarts from offset 0 and cancels any running job.
 * fetchMorePanelItems asks for the next offset and merges the new page into the current panel, but
 * only when no job is active. Both methods share fetchJob. panelSource must be assigned before
 * either fetch method or showAllPath is used.
 */
package se.tv4.tv4play.ui.mobile.showall

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import se.tv4.tv4play.api.clientgateway.PanelApi
import se.tv4.tv4play.api.util.RemoteApiException
import se.tv4.tv4play.domain.model.content.page.PagePanelSource
import se.tv4.tv4play.domain.model.content.panel.PaginatedPanel
import se.tv4.tv4play.services.util.RequestState
import se.tv4.tv4play.ui.common.util.livedata.MutableLiveState

import timber.log.Timber

class ShowAllViewModel(
    private val panelApi: PanelApi,
) : ViewModel() {
    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var panelSource: PagePanelSource
    /**
     * A single slot shared by both fetch paths: fetchPanel cancels whatever it holds, and
     * fetchMorePanelItems only starts when it is not active.
     */
    internal var fetchJob: Job? = null

    private val uiStateHolder = MutableLiveState(UiState.initial)
    val uiState: MutableLiveData<UiState> = uiStateHolder.liveData

    fun fetchPanel() {
        fetchJob?.cancel()
        fetchJob = viewModelScope.launch {
            loadPanel()
        }.apply {
            invokeOnCompletion(
                ShowAllViewModelErrorHandler(
                    this@ShowAllViewModel,
                    1
                )
            )
        }
    }

    private suspend fun loadPanel() {
        try {
            // Offset 0 with limit 16 requests the first page; only RemoteApiException is caught
            // below.
            val response = panelApi.getPanel(panelSource.id, 0, 16) as PaginatedPanel
            uiStateHolder.value = UiState(
                panel = response,
                request = RequestState.Success(response),
            )
        } catch (exception: RemoteApiException) {
            // A remote failure is logged and shown as a Failure, which the screen offers to retry.
            Timber.e(exception)
            // copy keeps any panel that was already loaded and replaces only the request, so a
            // failed reload leaves the earlier items displayed.
            uiStateHolder.value = uiStateHolder.value.copy(
                request = RequestState.Failure(exception.message, exception),
            )
        }
    }

    /**
     * For example, both "/a/b/" and "/a/b" become "/a/b/show-all".
     */
    val showAllPath: String
        get() = "${panelSource.path.removeSuffix("/")}/show-all"

    // Does nothing while a previous fetch is still running.
    fun fetchMorePanelItems() {
        // The != true check also allows a start when fetchJob is null or already finished.
        if (fetchJob?.isActive != true) {
            fetchJob = viewModelScope.launch {
                // The panel is read inside the coroutine, so the offset comes from the page that
                // was last published.
                val currentPanel = uiStateHolder.value.panel
                if (currentPanel == null) {
                    Timber.w("Could not fetch more panel items for undefined panel")
                    return@launch
                }
                try {
                    // The new page is merged with currentPanel, and the merged result replaces the
                    // whole state with a Success request.
                    val response = (panelApi.getPanel(
                        id = panelSource.id,
                        offset = currentPanel.toPaginated().pagination.nextPageOffset,
                        limit = 16,
                    ) as PaginatedPanel).merge(currentPanel)
                    uiStateHolder.value = UiState(
                        panel = response,
                        request = RequestState.Success(response),
                    )
                } catch (exception: RemoteApiException) {
                    // Paging failures are only logged, and the state is left unchanged.
                    Timber.e(exception, "Failed to fetch paginated panel")
                }
            }.apply {
                invokeOnCompletion(
                    ShowAllViewModelErrorHandler(
                        this@ShowAllViewModel,
                        0
                    )
                )
            }
        }
    }

    /**
     * panel can stay set while request reports a Failure; the initial state has no panel and a
     * Loading request.
     */
    data class UiState(
        val panel: PaginatedPanel?,
        val request: RequestState<PaginatedPanel>,
    ) {
        companion object {
            val initial = UiState(null, RequestState.Loading())
        }
    }
}
