/*
 * Drives the TV profile screens by turning each user action into one SelectProfileState published
 * through stateLiveData. Each public action first posts Loading, then runs its API call in
 * viewModelScope and posts either a Show or Navigate state or a Failed state that carries the
 * inputs needed to retry. The entry point is openProfileListOrAutomaticSelect, which loads profile
 * settings and the child profile configuration in parallel into two cached fields before showing
 * the list or trying the remembered profile. openProfileList and isChildProfilesEnabled read those
 * cached fields, so they only give full results after that load has finished.
 */
package se.tv4.tv4play.ui.tv.profile

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import se.tv4.tv4play.api.clientgateway.ChildProfilesConfigurationApi
import se.tv4.tv4play.api.clientgateway.UserApi
import se.tv4.tv4play.api.storage.UserStore
import se.tv4.tv4play.api.util.RemoteApiException
import se.tv4.tv4play.domain.model.account.ChildProfilesConfiguration
import se.tv4.tv4play.domain.model.account.UserProfile
import se.tv4.tv4play.domain.model.account.UserProfileSettings
import se.tv4.tv4play.services.account.AuthService
import se.tv4.tv4play.services.tracking.TrackingManager
import se.tv4.tv4play.services.tracking.events.ProfileType
import se.tv4.tv4play.ui.common.util.livedata.MutableLiveState
import se.tv4.tv4play.ui.tv.profile.select.ProfileListAdapter
import timber.log.Timber

class ProfilesViewModel constructor(
    private val userApi: UserApi,
    private val authService: AuthService,
    private val userStore: UserStore,
    private val childProfilesConfigurationApi: ChildProfilesConfigurationApi,
    private val trackingManager: TrackingManager
) : ViewModel() {
    /**
     * Written only by fetchProfileSettingsAndConfig; the settings returned by add, remove and
     * update go straight to showProfileList and are not stored here.
     */
    private var profileSettings: UserProfileSettings? = null
    /**
     * Stays null until the parallel load finishes, and while it is null isChildProfilesEnabled
     * reports false.
     */
    private var childProfilesConfiguration: ChildProfilesConfiguration? = null
    private val state = MutableLiveState<SelectProfileState>(SelectProfileState.Loading)
    /**
     * Every state change goes through state.update, and the view observes this same LiveData.
     */
    val stateLiveData: MutableLiveData<SelectProfileState> = state.liveData

    /**
     * Shared by the add, remove and update results and by the cached settings, so each of these
     * paths ends on the same list screen.
     */
    private fun showProfileList(it: UserProfileSettings) {
        val profiles = it.profiles
        // Falls back to the first profile when none is active. With no profiles and none active,
        // the user goes straight to creating one.
        val activeProfile = it.active ?: profiles.firstOrNull() ?: return openAddProfile()
        // The child profile flag is read at this moment from the cached configuration, not from
        // the settings passed in.
        state.update(SelectProfileState.ShowProfileList(profiles, activeProfile, isChildProfilesEnabled()))
    }

    /**
     * Returns true only when the auth service returns a non-null token; a null result gives false,
     * and callers then stop without changing the state, which stays Loading. A RemoteApiException
     * is logged and rethrown so each caller can map it to its own failure state.
     */
    private suspend fun refreshTokenForProfileId(id: String, isChildProfile: Boolean) = try {
        authService.refreshAccessTokenForProfile(id, isChildProfile) != null
    } catch (e: RemoteApiException) {
        Timber.e(e, "Failed to refresh access token with selected profile $id")
        throw e
    }

    private fun showProfileListError(it: Exception) {
        state.update(SelectProfileState.FailedToOpenProfileList)
        Timber.e(it, "Failed to show profile list on bigscreen")
    }

    /**
     * The server answers with the updated profile settings, which are shown directly; on failure,
     * every form value goes back in FailedToCreateProfile so the form can be refilled.
     */
    fun createProfile(profileName: String, profileBirthYear: Int, profileAvatarUrl: String, isProfileChild: Boolean) {
        state.update(SelectProfileState.Loading)
        viewModelScope.launch {
            try {
                showProfileList(userApi.addProfile(profileName, profileBirthYear, profileAvatarUrl, isProfileChild))
            } catch (e: RemoteApiException) {
                state.update(SelectProfileState.FailedToCreateProfile(profileName, profileBirthYear, profileAvatarUrl, isProfileChild))
                Timber.e(e, "Failed to create profile on bigscreen")
            }
        }
    }

    /**
     * If the returned settings hold no profiles and no active one, showProfileList falls through
     * to the add profile screen.
     */
    fun deleteProfile(profileId: String) {
        state.update(SelectProfileState.Loading)
        viewModelScope.launch {
            try {
                showProfileList(userApi.removeProfile(profileId))
            } catch (e: RemoteApiException) {
                state.update(SelectProfileState.FailedToDeleteProfile)
                Timber.e(e, "Failed to delete profile on bigscreen")
            }
        }
    }

    /**
     * True only when the configuration is loaded and its isEnabled is true; a null configuration
     * or a null flag both give false.
     */
    fun isChildProfilesEnabled() = childProfilesConfiguration?.isEnabled == true

    fun openAddProfile() {
        state.update(SelectProfileState.Loading)
        viewModelScope.launch {
            try {
                // filterIsInstance keeps only the String entries, so a result such as [a, null, b]
                // becomes [a, b] before it reaches the screen.
                userApi.fetchProfileAvatarUrls().filterIsInstance<String>().let {
                    state.update(SelectProfileState.ShowAddProfile(it, isChildProfilesEnabled()))
                }
            } catch (e: RemoteApiException) {
                state.update(SelectProfileState.FailedToOpenCreateProfile)
                Timber.e(e, "Failed to open create profile on bigscreen")
            }
        }
    }

    fun openEditProfile(userProfile: UserProfile) {
        state.update(SelectProfileState.Loading)
        viewModelScope.launch {
            try {
                userApi.fetchProfileAvatarUrls().filterIsInstance<String>().let {
                    state.update(SelectProfileState.ShowEditProfile(userProfile, it, isChildProfilesEnabled()))
                }
            } catch (e: RemoteApiException) {
                // The profile being edited is kept in the failure state so the same edit can be
                // opened again.
                state.update(SelectProfileState.FailedToOpenEditProfile(userProfile))
                Timber.e(e, "Failed to update profile on bigscreen")
            }
        }
    }

    /**
     * Fetches fresh settings instead of using the cache, and catches any Exception, not only
     * RemoteApiException.
     */
    fun openEditProfiles() {
        state.update(SelectProfileState.Loading)
        viewModelScope.launch {
            try {
                userApi.fetchProfileSettings().let {
                    if (it.profiles.isNotEmpty()) {
                        state.update(SelectProfileState.ShowEditProfileList(it.profiles))
                    } else {
                        openAddProfile()
                    }
                }
            } catch (e: Exception) {
                state.update(SelectProfileState.FailedToOpenEditProfiles)
                Timber.e(e, "Failed to open edit profile on bigscreen")
            }
        }
    }

    /**
     * Uses the cached settings; when profileSettings is still null the let block is skipped and
     * the state stays Loading.
     */
    fun openProfileList() {
        state.update(SelectProfileState.Loading)
        viewModelScope.launch {
            try {
                profileSettings?.let {
                    if (it.profiles.isNotEmpty()) {
                        showProfileList(it)
                    } else {
                        openAddProfile()
                    }
                }
            } catch (e: Exception) {
                showProfileListError(e)
            }
        }
    }

    /**
     * Steps run in this order: token refresh, stored user update, tracking, remembered profile id,
     * and navigation. An exception partway through skips the later steps.
     */
    fun selectProfile(profileItem: ProfileListAdapter.ProfileItem.ProfileOption, shouldAutomaticSelect: Boolean, isChildProfile: Boolean) {
        state.update(SelectProfileState.Loading)
        viewModelScope.launch {
            val profileId = profileItem.profile.id
            try {
                if (!refreshTokenForProfileId(profileId, isChildProfile)) {
                    // A null token ends the launch without a new state, so the screen keeps
                    // showing Loading.
                    return@launch
                }
                // The stored user is only changed after the token refresh succeeds, which stored the
                // profile's session; the child flag is recorded.
                userStore.saveUser(userStore.getUser().copy(isActiveProfileChild = isChildProfile))
                val type = if (isChildProfile) ProfileType.CHILD else ProfileType.ADULT
                trackingManager.setUserProfile(profileId, type)
                // Keeping the id makes the next automatic select pick this profile; passing false
                // clears it, so the next start shows the list instead.
                userStore.automaticSelectProfileId = if (shouldAutomaticSelect) profileId else null
                state.update(SelectProfileState.NavigateToStartPage)
            } catch (e: RemoteApiException) {
                // Only RemoteApiException is handled here; the chosen item and flag are kept so
                // the same selection can be retried.
                state.update(SelectProfileState.FailedToSelectProfile(profileItem, shouldAutomaticSelect))
                Timber.e(e, "Failed to select profile on bigscreen")
            }
        }
    }

    fun updateProfile(profileBirthYear: Int, profileId: String, profileName: String, profileAvatarUrl: String, isChildProfile: Boolean) {
        state.update(SelectProfileState.Loading)
        viewModelScope.launch {
            try {
                showProfileList(
                    userApi.updateProfile(profileId, profileName, profileBirthYear, profileAvatarUrl, isChildProfile)
                )
            } catch (e: RemoteApiException) {
                // All edited values are returned in the failure state so the form can be shown
                // again as the user left it.
                state.update(SelectProfileState.FailedToUpdateProfile(profileId, profileName, profileBirthYear, profileAvatarUrl, isChildProfile))
                Timber.e(e, "Failed to update profile on bigscreen")
            }
        }
    }

    // Loads profile settings and child profile configuration in parallel, then runs onComplete.
    private suspend fun fetchProfileSettingsAndConfig(onComplete: () -> Unit) {
        // Launches its own coroutine, so this function returns at once, and failures inside are
        // handled by this catch rather than by the caller.
        viewModelScope.launch {
            try {
                // Both requests run at the same time; awaitAll fails as soon as either one fails,
                // and then neither cached field is written.
                val settingsDeferred = async { userApi.fetchProfileSettings() }
                val configDeferred = async { childProfilesConfigurationApi.getChildProfilesConfiguration() }
                val results = awaitAll(settingsDeferred, configDeferred)
                // awaitAll returns results in argument order, so the first is the settings and the
                // last is the configuration.
                profileSettings = results.first() as UserProfileSettings
                childProfilesConfiguration = results.last() as ChildProfilesConfiguration
                // Runs only after both fields are set, so the callback sees loaded data.
                onComplete.invoke()
            } catch (e: RemoteApiException) {
                showProfileListError(e)
            }
        }
    }

    /**
     * Entry point for the profile screen: the flag chooses between automatic selection and showing
     * the list once the data is loaded.
     */
    fun openProfileListOrAutomaticSelect(shouldAutomaticSelect: Boolean) {
        viewModelScope.launch {
            try {
                fetchProfileSettingsAndConfig {
                    if (shouldAutomaticSelect) tryAutomaticSelectProfile() else openProfileList()
                }
            } catch (e: RemoteApiException) {
                showProfileListError(e)
            }
        }
    }

    /**
     * Example: remembered id p2 with profiles p1 and p2 refreshes the token for p2 and navigates;
     * with only p1 it shows the list; with no remembered id it also shows the list.
     */
    private fun tryAutomaticSelectProfile() {
        viewModelScope.launch {
            try {
                state.update(SelectProfileState.Loading)
                val selectedProfileId = userStore.automaticSelectProfileId

                val settings = profileSettings
                // Missing or empty settings send the user straight to creating a profile.
                if (settings == null || settings.profiles.isEmpty()) {
                    openAddProfile()
                } else if (selectedProfileId == null) {
                    showProfileList(settings)
                } else {
                    val userProfile = settings.profiles.firstOrNull { it.id == selectedProfileId }
                    if (userProfile != null) {
                        // Uses the stored profile's own child flag; when the refresh returns no
                        // token, no state is posted and Loading remains.
                        if (refreshTokenForProfileId(userProfile.id, userProfile.isChild)) {
                            state.update(SelectProfileState.NavigateToStartPage)
                        }
                    } else {
                        // Reached when the remembered id matches none of the profiles, so the user
                        // picks one by hand.
                        showProfileList(settings)
                    }
                }
            } catch (e: Exception) {
                state.update(SelectProfileState.FailedToAutomaticSelectProfile)
                Timber.e(e, "Failed to automatic select profile on bigscreen")
            }
        }
    }

    /**
     * Data-carrying failure variants repeat the request arguments so the view can retry with the
     * same values.
     */
    sealed class SelectProfileState {
        object Loading : SelectProfileState()
        object NavigateToStartPage : SelectProfileState()

        object FailedToOpenProfileList : SelectProfileState()
        object FailedToDeleteProfile : SelectProfileState()
        object FailedToOpenEditProfiles : SelectProfileState()
        object FailedToOpenCreateProfile : SelectProfileState()
        data class FailedToCreateProfile(val profileName: String,
                                         val profileBirthYear: Int,
                                         val profileAvatarUrl: String,
                                         val isProfileChild: Boolean) : SelectProfileState()

        object FailedToAutomaticSelectProfile : SelectProfileState()
        data class FailedToOpenEditProfile(val userProfile: UserProfile): SelectProfileState()
        data class FailedToSelectProfile(val profileItem: ProfileListAdapter.ProfileItem.ProfileOption,
                                         val shouldAutomaticSelect: Boolean) : SelectProfileState()

        data class FailedToUpdateProfile(val profileId: String,
                                         val profileName: String,
                                         val profileBirthYear: Int,
                                         val profileAvatarUrl: String,
                                         val isProfileChild: Boolean) : SelectProfileState()

        data class ShowAddProfile(val profileAvatarUrls: List<String>, val profileHasChildProfilesEnabled: Boolean) : SelectProfileState()

        data class ShowDeleteProfile(val profileId: String,
                                     val profileAvatarUrl: String,
                                     val profileName: String) : SelectProfileState()
        data class ShowEditProfile(val userProfile: UserProfile,
                                   val profileAvatarUrls: List<String>,
                                   val isChildProfileEnabled: Boolean) : SelectProfileState()

        data class ShowEditProfileList(val profiles: List<UserProfile>): SelectProfileState()
        /**
         * activeProfile is always set here, either the server's active profile or the first one in
         * the list.
         */
        data class ShowProfileList(val profiles: List<UserProfile>, val activeProfile: UserProfile, val areChildProfilesEnabled: Boolean) : SelectProfileState()
    }
}
