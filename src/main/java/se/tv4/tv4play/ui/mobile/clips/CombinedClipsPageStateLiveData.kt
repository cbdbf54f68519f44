/*
 * Merges the pages state and the selected page request into one ClipsPageState stream. Each source
 * caches its latest value. Nothing is emitted until both sources have produced a value, and after
 * that every change from either source emits. Each emission pairs the two latest values with
 * viewModel.isNewPagesRequest as it stands at that moment.
 */
package se.tv4.tv4play.ui.mobile.clips

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import se.tv4.tv4play.domain.model.content.page.PageWithPanels
import se.tv4.tv4play.services.util.RequestState

class CombinedClipsPageStateLiveData(
    pagesLiveData: MutableLiveData<ClipsPageViewModel.ClipsPagePagesState>,
    pageRequestLiveData: LiveData<RequestState<PageWithPanels>>,
    viewModel: ClipsPageViewModel
) : MediatorLiveData<ClipsPageViewModel.ClipsPageState>() {
    private var latestPagesState: ClipsPageViewModel.ClipsPagePagesState? = null
    private var latestPageRequest: RequestState<*>? = null

    init {
        addSource(pagesLiveData) { pagesState ->
            latestPagesState = pagesState
            // While the page request is still unknown, the pages state is only stored, not
            // emitted.
            latestPageRequest?.let { pageRequest ->
                if (pagesState != null) {
                    value = ClipsPageViewModel.ClipsPageState(pagesState.pagesRequest, viewModel.isNewPagesRequest, pagesState.selectedPage, pageRequest)
                }
            }
        }
        addSource(pageRequestLiveData) { pageRequest ->
            latestPageRequest = pageRequest
            // While the pages state is still unknown, the page request is only stored, not
            // emitted.
            latestPagesState?.let { pagesState ->
                if (pageRequest != null) {
                    value = ClipsPageViewModel.ClipsPageState(pagesState.pagesRequest, viewModel.isNewPagesRequest, pagesState.selectedPage, pageRequest)
                }
            }
        }
    }
}
