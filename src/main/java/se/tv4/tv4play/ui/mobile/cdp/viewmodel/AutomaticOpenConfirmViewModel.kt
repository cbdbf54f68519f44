/*
 * Saves the current user's choice of whether elimination polls open automatically, then calls back
 * once the write is done.
 */
package se.tv4.tv4play.ui.mobile.cdp.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import se.tv4.tv4play.api.storage.PollStore
import se.tv4.tv4play.api.storage.UserStore
import se.tv4.tv4play.api.storage.impl.polls.model.EliminationPollPreferenceEntity

class AutomaticOpenConfirmViewModel(
    val userStore: UserStore,
    val pollStore: PollStore
) : ViewModel() {
    fun toggleAutomaticVotingOpen(isEnabled: Boolean, onComplete: () -> Unit) {
        // Clearing the ViewModel cancels this coroutine, and onComplete is then not called.
        viewModelScope.launch(Dispatchers.IO) {
            val userPollPreferenceEntity = EliminationPollPreferenceEntity(
                userId = userStore.getUser().userId.id,
                shouldOpenAutomatically = isEnabled
            )
            withContext(Dispatchers.IO) {
                pollStore.upsertPollPreference(userPollPreferenceEntity)
            }
            // This runs on an IO thread, not the main thread, and only after the upsert returns
            // without throwing.
            onComplete()
        }
    }
}
