package se.tv4.tv4play.ui.tv.mylist

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import se.tv4.tv4play.api.clientgateway.UserApi
import se.tv4.tv4play.domain.model.account.UserProfile
import se.tv4.tv4play.ui.tv.mylist.fetchActiveProfile as fetchActiveProfileWithRetries

/**
 * The profile shown at the top of My list on TV: the account's active profile, or null when it
 * cannot be fetched.
 */
class MyListViewModel(
    internal val userApi: UserApi
) : ViewModel() {

    internal val liveState = MutableLiveData<UserProfile?>()
    val activeProfile: LiveData<UserProfile?> = liveState

    fun fetchActiveProfile(): Job = viewModelScope.launch { fetchActiveProfileWithRetries() }
}
