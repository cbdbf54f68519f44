package se.tv4.tv4play.ui.tv.profile.edit

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel

/**
 * The form of the TV profile edit screen: the profile's id, name, birth year, avatar and child flag
 * as being edited. Kept in the saved state, so the edits survive the fragment being recreated;
 * saving goes through ProfilesViewModel.
 */
class ProfilesEditViewModel(
    savedStateHandle: SavedStateHandle
) : ViewModel() {

    val idState: MutableLiveData<String> = savedStateHandle.getLiveData(KEY_ID)
    val nameState: MutableLiveData<String> = savedStateHandle.getLiveData(KEY_NAME)
    val birthYearState: MutableLiveData<String> = savedStateHandle.getLiveData(KEY_BIRTH_YEAR)
    val avatarUrlState: MutableLiveData<String> = savedStateHandle.getLiveData(KEY_AVATAR_URL)
    val isChildState: MutableLiveData<Boolean> = savedStateHandle.getLiveData(KEY_IS_CHILD)
    val childToggleState: MutableLiveData<Boolean> = savedStateHandle.getLiveData(KEY_CHILD_TOGGLE)

    val name: LiveData<String> = nameState
    val birthYear: LiveData<String> = birthYearState
    val avatarUrl: LiveData<String> = avatarUrlState
    val isChild: LiveData<Boolean> = isChildState

    /** The field the form requires before saving: the profile name. */
    val requiredField: LiveData<String> = nameState

    fun setName(name: String) {
        nameState.value = name
    }

    fun setBirthYear(birthYear: String) {
        birthYearState.value = birthYear
    }

    fun setAvatarUrl(avatarUrl: String) {
        avatarUrlState.value = avatarUrl
    }

    private companion object {
        const val KEY_ID = "profile_id"
        const val KEY_NAME = "profile_name"
        const val KEY_BIRTH_YEAR = "profile_birth_year"
        const val KEY_AVATAR_URL = "profile_avatar_url"
        const val KEY_IS_CHILD = "profile_is_child"
        const val KEY_CHILD_TOGGLE = "profile_child_toggle"
    }
}
