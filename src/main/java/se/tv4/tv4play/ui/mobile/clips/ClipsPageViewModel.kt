/*
 * Holds the list of clip pages and the selected page, and starts loading the selected page's
 * content through ClipsPageUseCase. The init block calls fetchPages, which loads the pages, picks
 * a selection and then calls loadPage. selectPage and refreshSelectedPage call loadPage directly.
 * combinedState merges pagesState with the use case's page state. isNewPagesRequest records
 * whether the latest load came from fetchPages, and the merged state reads it when it emits.
 */
package se.tv4.tv4play.ui.mobile.clips

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import se.tv4.tv4play.api.clientgateway.PageApi
import se.tv4.tv4play.api.util.RemoteApiException
import se.tv4.tv4play.domain.model.content.page.Page
import se.tv4.tv4play.services.clip.ClipsPageUseCase
import se.tv4.tv4play.services.util.RequestState
import se.tv4.tv4play.ui.common.util.livedata.MutableLiveState

class ClipsPageViewModel(
    val pageApi: PageApi,
    val pageUseCase: ClipsPageUseCase,
) : ViewModel() {
    data class ClipsPagePagesState(
        val pagesRequest: RequestState<*>?,
        val selectedPage: Page?,
    ) {
        companion object {
            val EMPTY = ClipsPagePagesState(pagesRequest = null, selectedPage = null)
        }
    }

    data class ClipsPageState(
        val pagesRequest: RequestState<*>?,
        val isNewPagesRequest: Boolean,
        val selectedPage: Page?,
        val selectedPageRequest: RequestState<*>?,
    )

    /**
     * Set to true only by fetchPages. selectPage, refreshSelectedPage and the fragment's load-more
     * action set it to false.
     */
    var isNewPagesRequest = false
    /**
     * Holds the running fetchPages coroutine so that a new call can cancel it.
     */
    var fetchJob: Job? = null

    val pagesState = MutableLiveState(ClipsPagePagesState.EMPTY)

    /**
     * pagesState is declared above, so it already exists when this merged live data is built from
     * it.
     */
    val combinedState = CombinedClipsPageStateLiveData(pagesState.liveData, pageUseCase.pageState.liveData, this)

    /**
     * With no selected page yet, the whole page list is fetched again instead of reloading one
     * page.
     */
    fun refreshSelectedPage() {
        val selectedPageId = pagesState.value.selectedPage?.id
        if (selectedPageId == null) {
            fetchPages()
        } else {
            isNewPagesRequest = false
            pageUseCase.loadPage(selectedPageId)
        }
    }

    fun fetchPages() {
        // Cancelling the previous fetch keeps at most one getClipPages call running.
        fetchJob?.cancel()
        val job = viewModelScope.launch {
            try {
                isNewPagesRequest = true
                // The selection is reset together with the request state, so the overlay shows and
                // earlier pages are cleared.
                pagesState.value = ClipsPagePagesState.EMPTY.copy(pagesRequest = RequestState.Loading<Any>())

                val pages = pageApi.getClipPages()
                // The state was reset above, so a page picked through selectPage while
                // getClipPages was suspended is kept. Otherwise the first page is used.
                val selectedPage = pagesState.value.selectedPage ?: pages.firstOrNull()

                // An empty page list with nothing selected is reported as a failure.
                if (selectedPage == null) {
                    pagesState.value = pagesState.value.copy(pagesRequest = RequestState.Failure<Any>("No page to select", null))
                } else {
                    pagesState.value = ClipsPagePagesState(pagesRequest = RequestState.Success(pages), selectedPage = selectedPage)
                    pageUseCase.loadPage(selectedPage.id)
                }
            } catch (e: RemoteApiException) {
                // The failure keeps whatever selection the state already held.
                pagesState.value = pagesState.value.copy(pagesRequest = RequestState.Failure<Any>(e.message, e.cause))
            }
        }
        fetchJob = job
        job.invokeOnCompletion {
            // A cancelled job can complete after a newer job has been stored here. The identity
            // check stops it from clearing the newer reference.
            if (fetchJob === job) {
                fetchJob = null
            }
        }
    }

    fun selectPage(page: Page) {
        isNewPagesRequest = false
        pagesState.value = pagesState.value.copy(selectedPage = page)
        pageUseCase.loadPage(page.id)
    }

    /**
     * Property initializers run first, so pagesState and combinedState exist before the first
     * fetch writes to them.
     */
    init {
        fetchPages()
    }
}
