/*
 * Shows the TV profile picker: a horizontal list fed by ProfileListAdapter from the shared
 * ProfilesViewModel, plus an edit button and an automatic-open switch. State arrives through
 * stateLiveData. ShowProfileList rebuilds the list and sets the child-lock flag, and
 * FailedToSelectProfile offers a retry. Profile taps come back from the adapter to
 * onProfileItemSelected, which either shakes the screen or asks the view model to select the
 * profile.
 */
package se.tv4.tv4play.ui.tv.profile.select

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager

import org.koin.androidx.viewmodel.ext.android.sharedViewModel

import se.tv4.tv4play.domain.model.account.UserProfile
import se.tv4.tv4play.ui.common.dialogs.ErrorDialog
import se.tv4.tv4play.ui.common.widgets.view.shake
import se.tv4.tv4play.ui.tv.profile.ProfilesViewModel
import se.tv4.tv4playtab.databinding.FragmentProfileSelectBinding

class ProfileSelectFragment : Fragment() {
    /**
     * Koin's sharedViewModel takes the instance from the activity scope, so other fragments in the
     * same activity see the same state.
     */
    internal val viewModel by sharedViewModel<ProfilesViewModel>()
    /**
     * Assigned in onCreateView; later code dereferences it with !!, so it must only be used while
     * the view exists.
     */
    internal var binding: FragmentProfileSelectBinding? = null

    /**
     * Created once per fragment with method references, so the same adapter is reattached whenever
     * the view is recreated.
     */
    internal val profileListAdapter =
        ProfileListAdapter(::onAddProfile, ::onProfileItemSelected)

    /**
     * Copied from areChildProfilesEnabled in the last ShowProfileList state; while it is false,
     * child profiles cannot be selected.
     */
    internal var profileLocked = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val binding = FragmentProfileSelectBinding.inflate(inflater, container, false).also { this@ProfileSelectFragment.binding = it }

        return binding.root
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        with(binding!!) {
            // A horizontal layout, so left and right on the remote move between profiles.
            profileList.layoutManager = LinearLayoutManager(profileList.context, LinearLayoutManager.HORIZONTAL, false)
            profileList.adapter = profileListAdapter

            // Mirrors the button's focus onto the label's selected state.
            editButton.onFocusChangeListener =
                View.OnFocusChangeListener { _, hasFocus ->
                    editButtonLabel.isSelected = hasFocus
                }

            editButton.setOnClickListener {
                // Sets edit mode on the adapter, then notifies every row so each is rebound.
                profileListAdapter.editMode = true
                profileListAdapter.notifyItemRangeChanged(
                    0,
                    profileListAdapter.itemCount,
                )
                // Then the list of profiles to edit opens.
                viewModel.openEditProfiles()
            }
        }

        // Bound to the view lifecycle, so no states are handled after the view is destroyed.
        viewModel.stateLiveData.observe(viewLifecycleOwner) { handleState(it) }
    }

    private fun onAddProfile() {
        viewModel.openAddProfile()
    }

    private fun onProfileItemSelected(item: ProfileListAdapter.ProfileItem) {
        if (item is ProfileListAdapter.ProfileItem.ProfileOption) {
            // A child profile tapped while profileLocked is false only shakes the root view. For
            // example, with areChildProfilesEnabled false, every child tap shakes.
            if (item.profile.isChild && !profileLocked) {
                shake(binding!!.root, null)
            } else {
                // The automatic-open switch is passed as it stands.
                viewModel.selectProfile(item, binding!!.automaticOpenSwitch.isChecked, item.profile.isChild)
            }
        }
    }

    /**
     * State types other than the two below are ignored.
     */
    private fun handleState(state: ProfilesViewModel.SelectProfileState) {
        when (state) {
            is ProfilesViewModel.SelectProfileState.ShowProfileList -> {
                // The add button comes after the profiles and at most 10 items are kept, so with
                // 10 or more profiles the button is cut off.
                val profiles = state.profiles
                    .map<UserProfile, ProfileListAdapter.ProfileItem> { ProfileListAdapter.ProfileItem.ProfileOption(it) }
                    .plus(ProfileListAdapter.ProfileItem.AddProfileButton)
                    .take(10)
                // editMode follows the lock flag and is set before submitList, so holders created
                // for this list pick it up.
                profileLocked = state.areChildProfilesEnabled
                profileListAdapter.editMode = profileLocked
                profileListAdapter.submitList(profiles)
                // Focus moves to the filled list so the remote can navigate it at once.
                binding!!.profileList.requestFocus()
            }

            is ProfilesViewModel.SelectProfileState.FailedToSelectProfile -> {
                // The retry action repeats the failed selection with the same item and automatic
                // flag; the other action goes back to the profile list.
                val option = state.profileItem
                ErrorDialog.show(
                    requireContext(),
                    { viewModel.selectProfile(option, state.shouldAutomaticSelect, option.profile.isChild) },
                    { viewModel.openProfileList() }
                )
            }

            else -> Unit
        }
    }
}
