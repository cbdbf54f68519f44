/*
 * Builds the TV profile edit screen by wiring text watchers, focus listeners, a back callback,
 * LiveData observers and click listeners to helper classes that each receive this fragment. Those
 * helpers call back into the view models, the avatar adapter and the validate methods exposed
 * here. Input flows from the watchers into ProfilesEditViewModel, and the validate methods read it
 * back from there. Every method using binding!! must run between onCreateView and onDestroyView.
 */
package se.tv4.tv4play.ui.tv.profile.edit

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.addCallback
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import fi.welnevik.R
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import se.tv4.tv4play.domain.model.account.UserProfile
import se.tv4.tv4play.ui.tv.fallback.FallbackValueSupplier
import se.tv4.tv4play.ui.tv.profile.ProfilesViewModel
import se.tv4.tv4play.ui.tv.profile.common.ProfileAvatarListAdapter
import se.tv4.tv4playtab.databinding.FragmentProfileEditBinding

class ProfileEditFragment : Fragment() {

    /**
     * Nullable so the view tree can be released in onDestroyView.
     */
    var binding: FragmentProfileEditBinding? = null

    val profilesViewModel: ProfilesViewModel by sharedViewModel()
    val editViewModel: ProfilesEditViewModel by viewModel()

    /**
     * The adapter lives as long as the fragment, so it outlives each view. A tapped avatar's URL
     * is stored in the edit view model.
     */
    val avatarListAdapter = ProfileAvatarListAdapter { url ->
        editViewModel.setAvatarUrl(url)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentProfileEditBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) = with(binding!!) {
        avatarList.layoutManager = GridLayoutManager(requireContext(), 4)
        avatarList.itemAnimator = null
        avatarList.adapter = avatarListAdapter
        // The same handler class serves the back callback and the three observers below, told
        // apart only by the integer argument.
        activity?.onBackPressedDispatcher?.addCallback(viewLifecycleOwner, onBackPressed = ProfileEditStateHandler(this@ProfileEditFragment, 0))
        // profile name
        profileNameInput.addTextChangedListener(ProfileNameTextWatcher(this@ProfileEditFragment))
        // Both inputs share one focus listener class, told apart by 0 and 1.
        profileNameInput.onFocusChangeListener = ProfileEditFocusListener(this@ProfileEditFragment, 0)
        // year of birth
        profileBirthYearInput.addTextChangedListener(ProfileBirthYearTextWatcher(this@ProfileEditFragment))
        profileBirthYearInput.onFocusChangeListener = ProfileEditFocusListener(this@ProfileEditFragment, 1)

        // state observers
        profilesViewModel.stateLiveData.observe(viewLifecycleOwner, ProfileEditStateHandler(this@ProfileEditFragment, 1))
        editViewModel.requiredField.observe(viewLifecycleOwner, ProfileEditStateHandler(this@ProfileEditFragment, 2))
        editViewModel.birthYear.observe(viewLifecycleOwner, ProfileEditStateHandler(this@ProfileEditFragment, 3))
        // click listeners
        saveProfileChangesButton.setOnClickListener(ProfileEditClickListener(this@ProfileEditFragment, 0))
        deleteProfileButton.setOnClickListener(ProfileEditClickListener(this@ProfileEditFragment, 1))
        cancelEditProfileButton.setOnClickListener(ProfileEditClickListener(this@ProfileEditFragment, 2))
    }

    override fun onDestroyView() {
        // The adapter field survives the view, so it is detached first to let the old RecyclerView
        // be released.
        binding?.avatarList?.adapter = null
        binding = null
        super.onDestroyView()
    }

    /**
     * For a child this returns true to 0 and leaves the error untouched. Otherwise each result
     * type from UserProfile.validateBirthYear sets or clears the birth-year error. The year from
     * that result is returned even when it is invalid.
     */
    fun validateBirthYear(): Pair<Boolean, Int> = with(binding!!) {
        if (editViewModel.isChild.value == true) {
            return true to 0
        } else {
            val result = UserProfile.validateBirthYear(editViewModel.birthYear.value, FallbackValueSupplier(17))

            return when (result.first) {
                UserProfile.ValidationBirthDayType.VALID -> {
                    profileBirthYearInputLayout.error = null
                    true to result.second
                }
                UserProfile.ValidationBirthDayType.TOO_YOUNG -> {
                    profileBirthYearInputLayout.error = getString(R.string.profiles__year_of_birth__error_to_low, 13)
                    false to result.second
                }
                UserProfile.ValidationBirthDayType.INVALID_FORMAT -> {
                    profileBirthYearInputLayout.error = getString(R.string.profiles__year_of_birth__error_to_high, 1900)
                    false to result.second
                }
            }
        }
    }

    /**
     * Null and empty both become false to "", for example when no avatar is chosen. No error is
     * shown here.
     */
    fun validateAvatarUrl(): Pair<Boolean, String> = with(binding!!) {
        val url = editViewModel.avatarUrl.value.let { if (it.isNullOrEmpty()) null else it }
        return if (url != null) true to url else false to ""
    }

    fun validateProfileName(): Pair<Boolean, String> = with(binding!!) {
        val name = editViewModel.name.value.let { if (it.isNullOrEmpty()) null else it }
        return if (name != null) true to name else false to ""
    }

    /**
     * Works like validateProfileName, but it also sets or clears the required error on the name
     * layout.
     */
    fun validateRequiredField(): Pair<Boolean, String> = with(binding!!) {
        val requiredField = editViewModel.requiredField.value.let { if (it.isNullOrEmpty()) null else it }
        val valid = if (requiredField != null) true to requiredField else false to ""
        if (!valid.first) {
            profileNameInputLayout.error = getString(R.string.error_message__required)
        } else {
            profileNameInputLayout.error = null
        }
        return valid
    }

    companion object
}
