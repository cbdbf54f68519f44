/*
 * Backs the profile management screens by keeping one immutable ManageProfilesState in a
 * MutableLiveState, exposed as LiveData and replaced by a new copy on every change. Navigation is
 * a stack of ManageProfilesUi values, and each push, replace or pop recalculates the form inputs
 * through resolveInputs. Entering the add screen or a profile list resets the form, while other
 * moves keep what was typed. Three fetch methods load profile settings, avatar URLs and
 * child-profile configuration once, with retry and backoff, and record Loading, Success or Failure
 * in the state. validateInputs turns the form into a typed result for the current screen, which
 * callers pass to the suspend add, update or remove methods; these write the returned settings
 * back into the state.
 */
package se.tv4.tv4play.ui.mobile.profiles

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.util.Calendar
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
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
import se.tv4.tv4play.services.util.ExponentialBackoffStrategy
import se.tv4.tv4play.services.util.RequestState
import se.tv4.tv4play.services.util.RetryStrategy
import se.tv4.tv4play.services.util.isRetryable
import se.tv4.tv4play.ui.common.util.livedata.MutableLiveState
import timber.log.Timber

/**
 * Collaborators come in through the constructor; showChildProfiles is read only through
 * childProfilesDisabled.
 */
class ManageProfilesViewModel(
    private val userApi: UserApi,
    private val authService: AuthService,
    private val userStore: UserStore,
    private val childProfilesConfigurationApi: ChildProfilesConfigurationApi,
    private val showChildProfiles: Boolean,
    private val trackingManager: TrackingManager
) :
    ViewModel() {

    /**
     * The screens of the flow; the last entry of uiStack is the one shown.
     */
    enum class ManageProfilesUi {
        SELECT_PROFILE_TO_USE,
        SELECT_PROFILE_TO_EDIT,
        ADD_PROFILE,
        EDIT_PROFILE,
        CONFIRM_REMOVE_PROFILE,
        SELECT_AVATAR
    }

    /**
     * Every change builds a new instance with copy, so the derived vals below are recomputed for
     * each new state.
     */
    data class ManageProfilesState(
        val uiStack: List<ManageProfilesUi>,
        val profileInputs: ProfileInputs,
        val profileSettingsRequest: RequestState<UserProfileSettings>? = null,
        val profileAvatarUrlsRequest: RequestState<List<String>>? = null,
        val childProfilesConfigurationRequest: RequestState<ChildProfilesConfiguration>? = null
    ) {
        /**
         * Null only when the stack is empty, which popUiStack allows by popping all entries.
         */
        val currentUi = uiStack.lastOrNull()

        /**
         * Null while the request is absent, loading or failed.
         */
        val profileSettings = (profileSettingsRequest as? RequestState.Success)?.data
        val avatarUrls = (profileAvatarUrlsRequest as? RequestState.Success?)?.data

        /**
         * Example: on SELECT_PROFILE_TO_USE, 9 loaded profiles give true and 10 give false; on
         * EDIT_PROFILE it is false whatever the count.
         */
        val canAddProfile = (currentUi == ManageProfilesUi.SELECT_PROFILE_TO_USE ||
                currentUi == ManageProfilesUi.ADD_PROFILE) &&
                profileSettings != null &&
                profileSettings.profiles.size < 10

        val isChildProfilesEnabled: Boolean
            get() = hasChildProfilesEnabled()

        /**
         * Whether the profile being added or edited fits within the limit of 10 profiles, not
         * counting that profile itself.
         */
        fun canAddChildProfileExceptCurrent(): Boolean =
            profileSettings != null &&
                profileSettings.profiles.count { it.id != profileInputs.profile?.id } < 10

        /**
         * Stays false until the configuration request succeeds, and also after it fails.
         */
        fun hasChildProfilesEnabled(): Boolean {
            val config = (childProfilesConfigurationRequest as? RequestState.Success?)?.data
            return config?.isEnabled == true
        }

        companion object {
            /**
             * Starts on the profile picker with a one-entry stack, an empty form and no requests
             * made.
             */
            val initial =
                ManageProfilesState(
                    uiStack = listOf(ManageProfilesUi.SELECT_PROFILE_TO_USE),
                    profileInputs = ProfileInputs.EMPTY
                )
        }
    }

    /**
     * Raw form values as entered; yearOfBirth stays a string so unparsable text survives until
     * validateInputs. profile holds the profile being changed and is null when adding.
     */
    data class ProfileInputs(
        val profile: UserProfile?,
        val name: String?,
        val yearOfBirth: String?,
        val avatarUrl: String?,
        val isChild: Boolean
    ) {
        /**
         * Example: "anna" gives "AN", "a" gives "A", and a null name gives null.
         */
        val initials = name?.take(2)?.uppercase()
        /**
         * Checks only that a year string exists, not that it parses; an empty string counts.
         */
        val hasBirthYearOrIsChild = yearOfBirth != null || isChild

        /**
         * Blank strings fail the check. Example: name "Bo", yearOfBirth "" and isChild true is
         * complete, because a child profile needs no year.
         */
        fun isComplete() = !name.isNullOrBlank() && (!yearOfBirth.isNullOrBlank() || isChild)

        companion object {
            val EMPTY = ProfileInputs(null, null, null, null, false)
        }
    }

    /**
     * Result of validateInputs: either the flags of the fields that failed, or values ready for
     * the matching API call.
     */
    sealed class ProfileInputValidation {
        /**
         * Several flags can be set at once, so a screen can mark every bad field together.
         */
        data class InvalidInputs(
            val isMissingId: Boolean = false,
            val isMissingName: Boolean = false,
            val isInvalidYearOfBirth: Boolean = false,
            val isMissingAvatarUrl: Boolean = false
        ) : ProfileInputValidation()

        /**
         * yearOfBirth is nullable because child profiles may omit it.
         */
        sealed class ValidInputs : ProfileInputValidation() {
            data class ValidAddProfileInputs(val name: String, val yearOfBirth: Int?, val avatarUrl: String, val isChild: Boolean): ValidInputs()
            data class ValidUpdateProfileInputs(val id: String, val name: String, val yearOfBirth: Int?, val avatarUrl: String, val isChild: Boolean) : ValidInputs()
            data class ValidRemoveProfileInputs(val id: String) : ValidInputs()
        }
    }

    /**
     * The single holder of screen state; every change is made by setting a copy of currentState.
     */
    internal val uiState = MutableLiveState(ManageProfilesState.initial)
    val state: MutableLiveData<ManageProfilesState> = uiState.liveData

    /**
     * Read anew on each access, so code that resumes after a suspension sees the latest state
     * rather than the state from before the call.
     */
    internal val currentState: ManageProfilesState
        get() = uiState.value

    /**
     * Held so that a repeated fetch can cancel the earlier one; each field is cleared when its own
     * job completes.
     */
    internal var profileSettingsJob: Job? = null
    internal var avatarUrlsJob: Job? = null
    internal var childProfilesJob: Job? = null

    /**
     * Example: stack [SELECT_PROFILE_TO_USE], then pushUi(ADD_PROFILE) gives
     * [SELECT_PROFILE_TO_USE, ADD_PROFILE] and a fresh form with the first loaded avatar.
     */
    fun pushUi(ui: ManageProfilesUi) {
        uiState.set(
            currentState.copy(uiStack = currentState.uiStack + ui, profileInputs = resolveInputs(currentState.currentUi, ui))
        )
    }

    // Replaces the UI on top of the stack instead of popping and pushing.
    fun replaceTopUi(ui: ManageProfilesUi) {
        // Inputs are resolved against the old top. Replacing SELECT_AVATAR with ADD_PROFILE
        // therefore keeps the typed form.
        uiState.set(
            currentState.copy(uiStack = currentState.uiStack.dropLast(1) + ui, profileInputs = resolveInputs(currentState.currentUi, ui))
        )
    }

    /**
     * Chooses the form contents for a move from currentUi to ui. Coming back from the avatar
     * picker keeps the values, and entering a list screen or an empty stack clears them. Edit,
     * remove and avatar moves also keep the current inputs unchanged.
     */
    private fun resolveInputs(currentUi: ManageProfilesUi?, ui: ManageProfilesUi?): ProfileInputs {
        return when {
            ui == ManageProfilesUi.ADD_PROFILE && currentUi != ManageProfilesUi.SELECT_AVATAR -> {
                // avatarUrls is null if not yet loaded. The avatar fetch fills it in later if the
                // user is still on ADD_PROFILE when it arrives.
                ProfileInputs.EMPTY.copy(avatarUrl = currentState.avatarUrls?.firstOrNull())
            }
            ui == ManageProfilesUi.SELECT_PROFILE_TO_USE || ui == ManageProfilesUi.SELECT_PROFILE_TO_EDIT || ui == null -> {
                ProfileInputs.EMPTY
            }
            else -> currentState.profileInputs
        }
    }

    /** What the profile screens ask of this view model. */
    sealed class ManageProfilesAction {
        sealed class Avatar : ManageProfilesAction() {
            /** The avatar chosen on the avatar screen; the screen is left for the profile form. */
            data class SetFinal(val url: String) : Avatar()
        }
    }

    /** The flag the app passes is whether the device is a tablet; the phone's form adds child profiles. */
    val childProfilesDisabled: Boolean
        get() = showChildProfiles

    /**
     * Setting the avatar before popping works because resolveInputs keeps the form when leaving
     * SELECT_AVATAR, so the new URL survives the pop.
     */
    fun handleAction(action: ManageProfilesAction) {
        when (action) {
            is ManageProfilesAction.Avatar.SetFinal -> {
                uiState.set(currentState.copy(profileInputs = currentState.profileInputs.copy(avatarUrl = action.url)))
                popUiStack(1)
            }
        }
    }

    fun popUiStack(quantity: Int) {
        // Zero, negative or too large quantities are ignored. The full size is allowed, which
        // leaves an empty stack, a null currentUi and an empty form.
        if (quantity in 1..currentState.uiStack.size) {
            val newStack = currentState.uiStack.dropLast(quantity)

            // Example: [SELECT_PROFILE_TO_USE, ADD_PROFILE, SELECT_AVATAR] popped by 2 gives
            // [SELECT_PROFILE_TO_USE]; resolveInputs sees the old top SELECT_AVATAR and the new
            // top the picker, so the form is cleared.
            uiState.set(
                currentState.copy(
                    uiStack = newStack,
                    profileInputs = resolveInputs(currentState.currentUi, newStack.lastOrNull())
                )
            )
        }
    }

    // Runs the block, retrying retryable failures with exponential backoff.
    private suspend inline fun <T> retryWithBackoff(block: () -> T): T {
        val strategy: RetryStrategy = ExponentialBackoffStrategy(100L, 1000L, 4)
        // attempt counts retries, not calls. If getMaxAttempts() returns n, block runs at most n +
        // 1 times, since the check comes before the increment.
        var attempt = 0
        while (true) {
            try {
                return block()
            } catch (ex: Exception) {
                // Failures that isRetryable rejects are rethrown at once without any delay.
                if (attempt >= strategy.getMaxAttempts() || !isRetryable(ex)) {
                    throw ex
                }
                Timber.w(ex, "Failed retry $attempt")
                // delay suspends cancellably, so cancelling the owning job also stops a pending
                // retry.
                delay(strategy.getDelay(attempt))
                attempt++
            }
        }
    }

    fun fetchProfileSettingsIfNotFetched() {
        // Skips the fetch once it has succeeded. A Loading or Failure state starts a new fetch and
        // cancels any one still running.
        if (currentState.profileSettingsRequest !is RequestState.Success<*>) {
            profileSettingsJob?.cancel()

            profileSettingsJob = viewModelScope.launch() {
                try {
                    uiState.set(currentState.copy(profileSettingsRequest = RequestState.Loading()))

                    val value = retryWithBackoff {
                        userApi.fetchProfileSettings()
                    }

                    // Copies currentState after the call returns, so changes made meanwhile, such
                    // as navigation, are kept.
                    uiState.set(currentState.copy(profileSettingsRequest = RequestState.Success(value)))
                } catch (ex: Exception) {
                    // Any exception lands here, so non-retryable errors and errors after the last
                    // retry all become Failure, with the stack trace text as its message.
                    uiState.set(
                        currentState.copy(
                            profileSettingsRequest = RequestState.Failure(
                                ex.stackTraceToString(),
                                ex
                            )
                        )
                    )
                }
            }

            val job = profileSettingsJob
            // The identity check stops a cancelled older job, completing late, from clearing the
            // reference to its newer replacement.
            job?.invokeOnCompletion { if (profileSettingsJob === job) profileSettingsJob = null }
        }
    }

    fun fetchProfileAvatarUrlsIfNotFetched() {
        if (currentState.profileAvatarUrlsRequest !is RequestState.Success<*>) {
            avatarUrlsJob?.cancel()

            avatarUrlsJob = viewModelScope.launch() {
                try {
                    uiState.set(currentState.copy(profileAvatarUrlsRequest = RequestState.Loading()))

                    val value = retryWithBackoff {
                        // Keeps only String entries, so nulls or other values in the response are
                        // dropped.
                        userApi.fetchProfileAvatarUrls().filterIsInstance<String>()
                    }
                    // While adding a profile, the first avatar is preselected
                    uiState.set(
                        when (currentState.currentUi) {
                            // If the user is on the add screen when the list arrives, the form's
                            // avatarUrl is set to the first URL; an empty list sets it to null.
                            ManageProfilesUi.ADD_PROFILE -> currentState.copy(profileInputs = currentState.profileInputs.copy(avatarUrl = value.firstOrNull()), profileAvatarUrlsRequest = RequestState.Success(value))
                            else -> currentState.copy(profileAvatarUrlsRequest = RequestState.Success(value))
                        }
                    )
                } catch (ex: RemoteApiException) {
                    uiState.set(
                        currentState.copy(
                            profileAvatarUrlsRequest = RequestState.Failure(
                                ex.stackTraceToString(),
                                ex
                            )
                        )
                    )
                }
            }

            val job = avatarUrlsJob
            job?.invokeOnCompletion { if (avatarUrlsJob === job) avatarUrlsJob = null }
        }
    }

    fun fetchChildProfileConfigurationIfNotFetched() {
        if (currentState.childProfilesConfigurationRequest !is RequestState.Success<*>) {
            childProfilesJob?.cancel()

            childProfilesJob = viewModelScope.launch() {
                try {
                    uiState.set(currentState.copy(childProfilesConfigurationRequest = RequestState.Loading()))

                    val value = retryWithBackoff {
                        childProfilesConfigurationApi.getChildProfilesConfiguration()
                    }

                    // As with the other fetches, the result is merged into the latest state
                    // instead of the state seen at launch.
                    uiState.set(currentState.copy(childProfilesConfigurationRequest = RequestState.Success(value)))
                } catch (ex: RemoteApiException) {
                    uiState.set(
                        currentState.copy(
                            childProfilesConfigurationRequest = RequestState.Failure(
                                ex.stackTraceToString(),
                                ex
                            )
                        )
                    )
                }
            }

            val job = childProfilesJob
            job?.invokeOnCompletion { if (childProfilesJob === job) childProfilesJob = null }
        }
    }

    /**
     * Returns null when the top screen is not add, edit or remove.
     */
    fun validateInputs(): ProfileInputValidation? {
        val id = currentState.profileInputs.profile?.id
        // Trimmed first, so a name of only whitespace counts as missing.
        val name = currentState.profileInputs.name?.trim()?.takeIf { it.isNotBlank() }
        // Non-numeric text gives null. For a current year Y, a year above Y - 13 (including future
        // years) is rejected and Y - 13 itself is accepted; years below 1900 are rejected.
        val yearOfBirth = currentState.profileInputs.yearOfBirth?.toIntOrNull()?.let {
            val year = Calendar.getInstance().get(Calendar.YEAR)
            val validYear = if (year - it < 13 || it < 1900) {
                null
            } else {
                it
            }
            validYear
        }
        val avatarUrl = currentState.profileInputs.avatarUrl?.trim()?.takeIf { it.isNotBlank() }
        val inputs = currentState.profileInputs

        return when (currentState.currentUi) {
            ManageProfilesUi.ADD_PROFILE -> {
                // A child profile passes without a valid year, even if the typed year was
                // rejected.
                if (name == null || (yearOfBirth == null && !inputs.isChild) || avatarUrl == null) {
                    ProfileInputValidation.InvalidInputs(
                        isMissingName = name == null,
                        isInvalidYearOfBirth = yearOfBirth == null && !inputs.isChild,
                        isMissingAvatarUrl = avatarUrl == null
                    )
                } else {
                    ProfileInputValidation.ValidInputs.ValidAddProfileInputs(
                        name = name,
                        yearOfBirth = yearOfBirth,
                        avatarUrl = avatarUrl,
                        isChild = inputs.isChild
                    )
                }
            }

            ManageProfilesUi.EDIT_PROFILE -> {
                // Editing checks only that some year string exists or isChild is set. A year that
                // fails to parse or fails the age rule still passes, with a null yearOfBirth in
                // the result.
                if (id == null || name == null || !inputs.hasBirthYearOrIsChild || avatarUrl == null) {
                    ProfileInputValidation.InvalidInputs(
                        isMissingId = id == null,
                        isMissingName = name == null,
                        isInvalidYearOfBirth = !inputs.hasBirthYearOrIsChild,
                        isMissingAvatarUrl = avatarUrl == null
                    )
                } else {
                    ProfileInputValidation.ValidInputs.ValidUpdateProfileInputs(id, name, yearOfBirth, avatarUrl, inputs.isChild)
                }
            }

            ManageProfilesUi.CONFIRM_REMOVE_PROFILE -> {
                if (id == null) {
                    // Only isMissingId is set; the other flags keep their false defaults.
                    ProfileInputValidation.InvalidInputs(isMissingId = true)
                } else {
                    ProfileInputValidation.ValidInputs.ValidRemoveProfileInputs(id)
                }
            }

            else -> {
                null
            }
        }
    }

    /**
     * On success, the settings returned by the API replace profileSettingsRequest and the method
     * returns true. A RemoteApiException is logged, leaves the state as it was and returns false.
     * Other exceptions reach the caller.
     */
    suspend fun updateProfile(inputs: ProfileInputValidation.ValidInputs.ValidUpdateProfileInputs): Boolean {
        try {
            uiState.set(
                currentState.copy(
                    profileSettingsRequest = RequestState.Success(
                        userApi.updateProfile(inputs.id, inputs.name, inputs.yearOfBirth, inputs.avatarUrl, inputs.isChild)
                    )
                )
            )

            return true
        } catch (ex: RemoteApiException) {
            Timber.e(ex, "Failed to update profile")
        }

        return false
    }

    /**
     * Works like updateProfile: on success the returned settings become the new Success state.
     */
    suspend fun addProfile(inputs: ProfileInputValidation.ValidInputs.ValidAddProfileInputs): Boolean {
        try {
            uiState.set(
                currentState.copy(
                    profileSettingsRequest = RequestState.Success(
                        userApi.addProfile(inputs.name, inputs.yearOfBirth, inputs.avatarUrl, inputs.isChild)
                    )
                )
            )

            return true
        } catch (ex: RemoteApiException) {
            Timber.e(ex, "Failed to add profile from '$inputs'")
        }

        return false
    }

    /**
     * Works like updateProfile, with the returned settings stored as Success and false on a
     * RemoteApiException.
     */
    suspend fun removeProfile(inputs: ProfileInputValidation.ValidInputs.ValidRemoveProfileInputs): Boolean {
        try {
            uiState.set(
                currentState.copy(
                    profileSettingsRequest = RequestState.Success(userApi.removeProfile(inputs.id))
                )
            )

            return true
        } catch (ex: RemoteApiException) {
            Timber.e(ex, "Failed to remove profile '${inputs.id}'")
        }

        return false
    }

    /**
     * Activates the profile with the given [id].
     * Returns whether the auth service returned tokens for it.
     */
    suspend fun selectProfileToUse(id: String, isKidsProfile: Boolean): Boolean {
        try {
            // Only the token result is checked here. Storing the child flag and telling tracking
            // is left to setProfileAfterProfileChange.
            val tokens = authService.refreshAccessTokenForProfile(id, isKidsProfile)
            return tokens != null
        } catch (ex: RemoteApiException) {
            Timber.e(ex, "Failed to refresh access token with selected profile $id")
        }

        return false
    }

    /**
     * After a successful switch: stores whether the active profile is a child one and tells
     * tracking which profile is used, as the TV profile screen does.
     */
    fun setProfileAfterProfileChange(id: String, isChild: Boolean) {
        // Reads the stored user and writes it back with only isActiveProfileChild changed.
        userStore.saveUser(userStore.getUser().copy(isActiveProfileChild = isChild))
        trackingManager.setUserProfile(id, if (isChild) ProfileType.CHILD else ProfileType.ADULT)
    }
}
