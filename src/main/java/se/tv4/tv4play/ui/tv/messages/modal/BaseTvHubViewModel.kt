package se.tv4.tv4play.ui.tv.messages.modal

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import se.tv4.tv4play.api.storage.MessageStore
import se.tv4.tv4play.domain.model.message.ModalMessage
import se.tv4.tv4play.services.message.MessagesToShowUseCase
import se.tv4.tv4play.services.remoteconfig.LoadRemoteConfigAction

/**
 * Loads the remote config and then the modal message to show on the TV hub; an empty list means
 * there is nothing to show.
 */
class BaseTvHubViewModel(
    private val loadRemoteConfigAction: LoadRemoteConfigAction,
    private val messageStore: MessageStore,
    private val messagesToShowUseCase: MessagesToShowUseCase,
) : ViewModel() {

    private val messagesSource = MutableLiveData<List<ModalMessage>>()
    val messages: LiveData<List<ModalMessage>> = messagesSource

    fun loadRemoteConfigAndMessages(isGoogleDevice: Boolean) {
        viewModelScope.launch {
            // The message lookup reads the config cache, so the config is loaded first.
            loadRemoteConfigAction()
            messagesSource.value = listOfNotNull(messagesToShowUseCase.getNextModalMessage(isGoogleDevice))
        }
    }

    fun messageShown(message: ModalMessage) {
        messagesToShowUseCase.markModalMessageShown(message)
    }
}
