/*
 * Drives a screen for creating a new profile, with name and birth-year fields, a four-column
 * avatar grid, a two-option profile-type toggle, and cancel and create buttons. Field edits are
 * written into the add view model's state holders, and that model's LiveData is written back into
 * the inputs and decides which type option is styled as selected. Avatar URLs come from the shared
 * profiles view model's ShowAddProfile state, and cancel and create both call back into that
 * shared model. Validation runs when a field loses focus and again on create, and a profile is
 * only created once both checks pass.
 */
package se.tv4.tv4play.ui.tv.profile.add

import android.content.res.ColorStateList
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.addCallback
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import fi.welnevik.R
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import se.tv4.tv4play.domain.model.account.UserProfile
import se.tv4.tv4play.domain.model.account.UserProfile.ValidationBirthDayType
import se.tv4.tv4play.ui.tv.profile.ProfilesViewModel
import se.tv4.tv4play.ui.tv.profile.common.ProfileAvatarListAdapter
import se.tv4.tv4playtab.databinding.FragmentProfileAddBinding
import android.text.Editable
import android.text.TextWatcher

class ProfileAddFragment : Fragment() {
    /**
     * Non-null only between onCreateView and onDestroyView; the `!!` uses below rely on listeners
     * and observers firing only while the view exists.
     */
    private var binding: FragmentProfileAddBinding? = null
    /**
     * Resolved through sharedViewModel, so the same instance is reached by whatever else shares
     * it, while addViewModel is resolved per fragment.
     */
    internal val profilesViewModel: ProfilesViewModel by sharedViewModel()

    internal val addViewModel: ProfilesAddViewModel by viewModel()

    private var restoredState = false

    /**
     * Built together with the fragment, so the adapter outlives each view and is re-attached to
     * the new RecyclerView in onViewCreated.
     */
    private val avatarListAdapter = ProfileAvatarListAdapter(::onProfileAvatarSelected)

    companion object {
        private const val MINIMUM_AGE = 13
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_profile_add, container, false)
        binding = FragmentProfileAddBinding.bind(view)
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Observers are bound to viewLifecycleOwner, so they stop before onDestroyView clears
        // binding.
        profilesViewModel.stateLiveData.observe(viewLifecycleOwner, ::handleProfileSelectionState)
        addViewModel.name.observe(viewLifecycleOwner, ::syncToView)
        addViewModel.birthYear.observe(viewLifecycleOwner, ::syncBirthYearInput)
        addViewModel.birthYearValidation.observe(viewLifecycleOwner, ::onChangeValidation)

        binding!!.avatarList.apply {
            layoutManager = GridLayoutManager(requireContext(), 4)
            // With no item animator, list updates are applied without animation.
            itemAnimator = null
            adapter = avatarListAdapter
        }

        // The back press is routed through the same path as the cancel button, and the callback is
        // removed with the view lifecycle.
        activity?.onBackPressedDispatcher?.addCallback(viewLifecycleOwner) {
            onCancel()
        }

        binding!!.profileNameInput.let { nameInput ->
            nameInput.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    val name = s.toString()
                    // Skips writing an unchanged value back, so text that came from the model is
                    // not set into it again.
                    if (name != addViewModel.nameState.value) {
                        addViewModel.nameState.set(name)
                    }
                    // The adapter refreshes the selected avatar when the initials change
                    avatarListAdapter.profileInitials = UserProfile.initialsOf(s.toString())
                }

                override fun afterTextChanged(s: Editable?) {
                }
            })

            // Losing focus runs validateName, which shows or clears the required-field error.
            nameInput.setOnFocusChangeListener { _, hasFocus ->
                if (!hasFocus) {
                    validateName()
                }
            }
        }

        // Gaining focus re-applies the selected-option styling from the current validation value.
        binding!!.profileTypeToggle.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                onChangeValidation(addViewModel.birthYearValidation.value)
            }
        }

        binding!!.profileBirthYearInput.let { birthdayInput ->
            birthdayInput.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    val birthYear = s.toString()
                    // Same guard as the name field: only changed text reaches birthYearState.
                    if (birthYear != addViewModel.birthYearState.value) {
                        addViewModel.birthYearState.set(birthYear)
                    }
                }

                override fun afterTextChanged(s: Editable?) {
                }
            })

            // Losing focus runs validateBirthYear, which sets or clears the birth-year error.
            birthdayInput.setOnFocusChangeListener { _, hasFocus ->
                if (!hasFocus) {
                    validateBirthYear()
                }
            }
        }

        // Highlight the initially selected profile type once the view has been laid out
        binding?.root?.apply {
            addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                    // The listener removes itself first, so the styling runs on the first layout
                    // pass only.
                    removeOnLayoutChangeListener(this)

                    val validation = addViewModel.birthYearValidation.value
                    // A non-null value whose first flag is false highlights the adult option,
                    // while null or a true flag highlights the child option.
                    if (validation != null && !validation.first) {
                        binding?.adultProfileOption?.let {
                            styleTextView(requireContext(), it)
                        }
                    } else {
                        binding?.childProfileOption?.let {
                            styleTextView(requireContext(), it)
                        }
                    }
                }
            })
        }

        binding!!.cancelAddProfileButton.setOnClickListener {
            onCancel()
        }

        binding!!.profileTypeToggle.setOnClickListener {
            // A click does nothing while the validation value is null.
            addViewModel.birthYearValidation.value?.let { isAdultProfile ->
                onToggleProfile(isAdultProfile.first)
            }
        }

        binding!!.createProfileButton.setOnClickListener {
            onAddProfile()
        }
    }

    private fun handleProfileSelectionState(state: ProfilesViewModel.SelectProfileState?) {
        // The avatars to pick from come with the state that opened this screen.
        if (state is ProfilesViewModel.SelectProfileState.ShowAddProfile) {
            // Other states are ignored, so the grid keeps its last submitted list.
            avatarListAdapter.submitList(state.profileAvatarUrls)
        }
    }

    /**
     * Same mapping as the first-layout styling: null or first == true styles the child option, and
     * first == false styles the adult option.
     */
    private fun onChangeValidation(validation: Pair<Boolean, Int>?) {
        if (validation == null || validation.first) {
            binding?.childProfileOption?.let {
                styleTextView(requireContext(), it)
            }
        } else {
            binding?.adultProfileOption?.let {
                styleTextView(requireContext(), it)
            }
        }
    }

    /**
     * Passing adultProfileOption, for example, sets the child option to white_alpha_70 text with a
     * transparent tint, and the adult option to white text with a white_alpha_20 tint.
     */
    internal fun styleTextView(context: Context, view: TextView) {
        // Only one option shows as selected: the other one gets the unselected look back.
        listOfNotNull(binding?.adultProfileOption, binding?.childProfileOption).filter { it != view }.forEach {
            it.setTextColor(ContextCompat.getColor(context, R.color.white_alpha_70))
            it.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.transparent))
        }
        view.apply {
            setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
            backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.white_alpha_20))
        }
    }

    private fun syncBirthYearInput(value: String?) {
        // Comparing first avoids replacing identical text, which would reset the cursor and fire
        // the watcher again.
        if (binding!!.profileBirthYearInput.text.toString() != value) {
            binding!!.profileBirthYearInput.text = Editable.Factory.getInstance().newEditable(value)
        }
    }

    private fun syncToView(name: String?) {
        // The field is left alone while focused, so model updates never overwrite text the user is
        // typing.
        if (!binding!!.profileNameInput.hasFocus()) {
            binding!!.profileNameInput.text = Editable.Factory.getInstance().newEditable(name)
        }
    }

    /**
     * A false flag only restyles the adult option. A true flag clears the birth year in both the
     * state and the field, and the watcher then sees "" already stored. It then restyles the child
     * option.
     */
    private fun onToggleProfile(isAdultProfile: Boolean) {
        if (!isAdultProfile) {
            binding!!.adultProfileOption.let {
                styleTextView(requireContext(), it)
            }
        } else {
            addViewModel.birthYearState.set("")
            binding?.profileBirthYearInput?.setText("")
            binding!!.childProfileOption.let {
                styleTextView(requireContext(), it)
            }
        }
    }

    private fun onCancel() {
        // Back to the profile list; the activity swaps the screen on the new state.
        profilesViewModel.openProfileList()
    }

    private fun onAddProfile() {
        // With &&, validateName runs only when the birth year passes, so no name error appears
        // while the birth year fails. On success validateBirthYear runs a second time, to supply
        // the age.
        if (validateBirthYear().first && validateName().first) {
            profilesViewModel.createProfile(
                addViewModel.nameState.value,
                validateBirthYear().second ?: 0,
                addViewModel.avatarUrlState.value,
                addViewModel.birthYearValidation.value?.first == true
            )
        }
    }

    /**
     * Re-selecting the current avatar leaves avatarUrlState untouched.
     */
    private fun onProfileAvatarSelected(avatarUrl: String) {
        if (avatarUrl != addViewModel.avatarUrlState.value) {
            addViewModel.avatarUrlState.set(avatarUrl)
        }
    }

    /**
     * Returns a pair of whether the check passed and the age. When the stored validation's first
     * flag is true, it returns (true, 0) without asking the model. Otherwise the model's result
     * type selects the error text or clears it.
     */
    private fun validateBirthYear(): Pair<Boolean, Int?> {
        val binding = binding!!
        val validation = addViewModel.birthYearValidation.value
        if (validation != null && validation.first) {
            return true to 0
        }

        val (validationType, age) = addViewModel.validateBirthYear()

        return when (validationType) {
            ValidationBirthDayType.VALID -> {
                binding.profileBirthYearInputLayout.error = null
                true to age
            }
            ValidationBirthDayType.TOO_YOUNG -> {
                // MINIMUM_AGE (13) is passed as the format argument of the error string.
                binding.profileBirthYearInputLayout.error = getString(R.string.profiles__year_of_birth__error_to_low, MINIMUM_AGE)
                false to age
            }
            ValidationBirthDayType.INVALID_FORMAT -> {
                binding.profileBirthYearInputLayout.error =
                    getString(R.string.profiles__year_of_birth__error_to_high, 1900)
                false to age
            }
        }
    }

    private fun validateName(): Pair<Boolean, String> {
        // Only a null or empty name counts as missing. For example, "" gives (false, "") and shows
        // the required error, while "Al" gives (true, "Al") and clears it.
        val name = addViewModel.name.value.takeIf { !it.isNullOrEmpty() }
        val isValid = if (name != null) {
            true to name
        } else {
            false to ""
        }

        binding!!.let {
            if (!isValid.first) {
                it.profileNameInputLayout.error = getString(R.string.error_message__required)
            } else {
                it.profileNameInputLayout.error = null
            }
        }

        return isValid
    }
}
