/*
 * Holds the next service message for a banner in LiveData. Marking a message as seen records it
 * through the use case and then reloads, so the banner shows the following message, or null.
 */
package se.tv4.tv4play.ui.common.message.banner

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import se.tv4.tv4play.domain.model.message.ServiceMessage
import se.tv4.tv4play.services.message.MessagesToShowUseCase

class MessageBannerViewModel(
    private val messagesToShowUseCase: MessagesToShowUseCase,
) : ViewModel() {
    private val mutableMessages = MutableLiveData<ServiceMessage?>()
    val messages: LiveData<ServiceMessage?> = mutableMessages

    fun markAsSeen(message: ServiceMessage) {
        messagesToShowUseCase.markServiceMessageShown(message)
        viewModelScope.launch {
            refresh()
        }
    }

    /**
     * Sets the LiveData value directly, so it must run on the main thread; markAsSeen ensures this
     * by launching in viewModelScope.
     */
    suspend fun refresh() {
        mutableMessages.value = messagesToShowUseCase.getNextServiceMessage()
    }
}
