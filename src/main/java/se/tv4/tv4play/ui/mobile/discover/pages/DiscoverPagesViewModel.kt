/*
 * Loads the "categories" pages from PageApi as soon as the view model is created, and publishes
 * the result through a read-only LiveData as Loading, then Success or Failure. Each call to
 * fetchPages cancels any earlier job before starting a new one. The job reference is cleared when
 * it completes, but only if no newer fetch has replaced it.
 */
package se.tv4.tv4play.ui.mobile.discover.pages

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import se.tv4.tv4play.api.clientgateway.PageApi
import se.tv4.tv4play.api.util.RemoteApiException
import se.tv4.tv4play.services.util.RequestState

class DiscoverPagesViewModel(
    private val pageApi: PageApi
) : ViewModel() {
    /**
     * The mutable state stays private, and observers get only the read-only state view.
     */
    private val mutableState = MutableLiveData<RequestState<*>>()
    val state: LiveData<RequestState<*>>
        get() = mutableState

    /** The loaded pages, as the fragment's render shows them. */
    data class State(val pages: List<DiscoverPageItem>)

    private var fetchJob: Job? = null
    /**
     * This is reset to null at the start of every fetch.
     */
    internal var requestId: Int? = null

    init {
        fetchPages()
    }

    fun fetchPages() {
        fetchJob?.cancel()
        // The value is set synchronously before launching, so observers see Loading at once.
        // Because this uses LiveData.setValue, it must run on the main thread.
        mutableState.value = RequestState.Loading<Any>()
        requestId = null

        fetchJob = viewModelScope.launch {
            try {
                val result = pageApi.getPages("categories")

                mutableState.value = when {
                    // A successful call that returns an empty list is reported as Failure, not as
                    // an empty Success.
                    result.isEmpty() -> RequestState.Failure<Any>("Pages result was empty", null)
                    else -> RequestState.Success(result)
                }
            } catch (exception: RemoteApiException) {
                // Only RemoteApiException is caught. Any other exception, including coroutine
                // cancellation, propagates out of the job and leaves the last state in place.
                mutableState.value = RequestState.Failure<Any>(exception.message, exception.cause)
            }
        }.also { deferred ->
            deferred.invokeOnCompletion {
                // Forget the job once it has finished, unless a newer fetch replaced it
                if (fetchJob === deferred) {
                    fetchJob = null
                }
            }
        }
    }
}
