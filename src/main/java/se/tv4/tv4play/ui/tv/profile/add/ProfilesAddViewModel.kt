package se.tv4.tv4play.ui.tv.profile.add

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import se.tv4.tv4play.api.storage.UserStore
import se.tv4.tv4play.domain.model.account.UserProfile
import se.tv4.tv4play.domain.util.DateTimeUtils
import se.tv4.tv4play.ui.common.util.livedata.MutableLiveState

/**
 * The form of the TV add-profile screen: name, birth year and avatar as typed, and whether the
 * birth year makes it a child profile. Creating the profile goes through ProfilesViewModel.
 */
class ProfilesAddViewModel(
    private val userStore: UserStore
) : ViewModel() {

    val nameState = MutableLiveState("")
    val birthYearState = MutableLiveState("")
    val avatarUrlState = MutableLiveState("")

    val name: LiveData<String> = nameState.liveData
    val birthYear: LiveData<String> = birthYearState.liveData

    /**
     * (child profile, year): an empty birth year makes a child profile, which needs no year; a
     * valid year makes an adult profile.
     */
    val birthYearValidation: LiveData<Pair<Boolean, Int>> = birthYearState.liveData.map { year ->
        if (year.isEmpty()) {
            true to 0
        } else {
            false to validateBirthYear().second
        }
    }

    /** The typed birth year checked against the age limit, on the Helsinki calendar. */
    fun validateBirthYear(): Pair<UserProfile.ValidationBirthDayType, Int> =
        UserProfile.validateBirthYear(birthYearState.value) { DateTimeUtils.helsinkiCalendar() }
}
