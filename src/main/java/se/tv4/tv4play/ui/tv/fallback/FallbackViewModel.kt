package se.tv4.tv4play.ui.tv.fallback

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import se.tv4.tv4play.api.messages.ServiceMessagesService
import se.tv4.tv4play.domain.model.content.fallback.prepareForRendering
import se.tv4.tv4play.domain.model.message.ServiceMessageMode
import se.tv4.tv4play.services.fallback.FallbackService
import timber.log.Timber

/**
 * Loads the fallback page (remote, else the bundled one) and tells when the service no longer
 * announces fallback mode.
 */
class FallbackViewModel(
    private val fallbackService: FallbackService,
    private val serviceMessagesService: ServiceMessagesService
) : ViewModel() {

    private val fallbackState = MutableLiveData(FallbackPageState())
    val fallbackLiveData: LiveData<FallbackPageState> = fallbackState

    fun refresh() {
        viewModelScope.launch {
            try {
                val page = fallbackService.fetchFallbackPage().prepareForRendering()
                fallbackState.value = fallbackState.value?.copy(page = page)
            } catch (e: Exception) {
                Timber.e(e, "Failed to load the fallback page")
            }
        }
    }

    /**
     * All clear once the published service messages hold no fallback message. A failed fetch
     * changes nothing.
     */
    fun checkForFallbackMessage() {
        viewModelScope.launch {
            try {
                val fallbackActive = serviceMessagesService.fetchServiceMessages().any { it.mode == ServiceMessageMode.FALLBACK }
                if (!fallbackActive) {
                    fallbackState.value = fallbackState.value?.copy(showAllClear = true)
                }
            } catch (e: Exception) {
                Timber.e(e, "Failed to check for the fallback message")
            }
        }
    }
}
