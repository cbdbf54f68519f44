package se.tv4.tv4play.ui.tv.profile

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import org.koin.androidx.viewmodel.ext.android.viewModel
import se.tv4.tv4play.ui.common.dialogs.ErrorDialog
import se.tv4.tv4play.ui.common.widgets.view.hide
import se.tv4.tv4play.ui.common.widgets.view.show
import se.tv4.tv4play.ui.tv.navigation.TvHubActivity
import se.tv4.tv4play.ui.tv.profile.ProfilesViewModel.SelectProfileState
import se.tv4.tv4play.ui.tv.profile.add.ProfileAddFragment
import se.tv4.tv4play.ui.tv.profile.delete.ProfileDeleteFragment
import se.tv4.tv4play.ui.tv.profile.edit.ProfileEditFragment
import se.tv4.tv4play.ui.tv.profile.edit.ProfileEditSelectFragment
import se.tv4.tv4play.ui.tv.profile.select.ProfileSelectFragment
import se.tv4.tv4playtab.databinding.ActivityProfilesBinding

/**
 * Profile lobby on TV: select, add, edit and delete profiles. The fragments share this activity's
 * ProfilesViewModel; the activity swaps them as its state changes and opens the hub once a profile
 * is selected.
 */
class ProfilesActivity : FragmentActivity() {

    val profilesViewModel: ProfilesViewModel by viewModel()
    lateinit var binding: ActivityProfilesBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityProfilesBinding.inflate(layoutInflater)
        setContentView(binding.root)

        profilesViewModel.stateLiveData.observe(this) { state -> handleState(state) }
        if (savedInstanceState == null) {
            // The lobby always lists the profiles; otherwise a remembered profile is selected
            // without asking.
            profilesViewModel.openProfileListOrAutomaticSelect(!intent.getBooleanExtra(EXTRA_SHOW_LOBBY, false))
        }
    }

    fun showFragment(fragment: Fragment, tag: String) {
        supportFragmentManager.beginTransaction()
            .replace(binding.profilesContainer.id, fragment, tag)
            .commit()
    }

    private fun handleState(state: SelectProfileState) {
        when (state) {
            // Loading only shows the loader; each Show state hides it again once its fragment is
            // shown.
            SelectProfileState.Loading -> binding.loaderContainer.show()
            is SelectProfileState.ShowProfileList -> {
                showFragment(ProfileSelectFragment(), "SELECT_PROFILE_FRAGMENT")
                binding.loaderContainer.hide()
            }
            is SelectProfileState.ShowEditProfileList -> {
                showFragment(ProfileEditSelectFragment(), "SELECT_EDIT_PROFILE_FRAGMENT")
                binding.loaderContainer.hide()
            }
            is SelectProfileState.ShowAddProfile -> {
                showFragment(ProfileAddFragment(), "ADD_PROFILE_FRAGMENT")
                binding.loaderContainer.hide()
            }
            is SelectProfileState.ShowEditProfile -> {
                val userProfile = state.userProfile
                val fragment = ProfileEditFragment()
                fragment.arguments = Bundle().apply {
                    putString("PROFILE_ID_ARG", userProfile.id)
                    putString("PROFILE_NAME_ARG", userProfile.name)
                    putString("PROFILE_BIRTH_DATE_ARG", userProfile.yearOfBirth?.toString())
                    putString("PROFILE_AVATAR_URL_ARG", userProfile.avatarUrl)
                    putBoolean("PROFILE_IS_REMOVABLE", userProfile.isCustom)
                    putBoolean("PROFILE_IS_CHILD", userProfile.isChild)
                }
                showFragment(fragment, "EDIT_PROFILE_FRAGMENT")
                binding.loaderContainer.hide()
            }
            is SelectProfileState.ShowDeleteProfile -> {
                showFragment(ProfileDeleteFragment(), "DELETE_PROFILE_FRAGMENT")
                binding.loaderContainer.hide()
            }
            SelectProfileState.NavigateToStartPage -> {
                // The incoming intent data goes on to the hub, and this activity is not returned
                // to with back.
                val hubIntent = Intent(this, TvHubActivity::class.java)
                hubIntent.data = intent?.data
                startActivity(hubIntent)
                finish()
            }
            // Each failure offers to retry the failed step; cancelling leaves the lobby.
            SelectProfileState.FailedToOpenProfileList ->
                ErrorDialog.show(this, { profilesViewModel.openProfileList() }, { finish() })
            SelectProfileState.FailedToOpenCreateProfile ->
                ErrorDialog.show(this, { profilesViewModel.openAddProfile() }, { profilesViewModel.openProfileList() })
            SelectProfileState.FailedToOpenEditProfiles ->
                ErrorDialog.show(this, { profilesViewModel.openEditProfiles() }, { profilesViewModel.openProfileList() })
            is SelectProfileState.FailedToOpenEditProfile ->
                ErrorDialog.show(this, { profilesViewModel.openEditProfile(state.userProfile) }, { profilesViewModel.openEditProfiles() })
            SelectProfileState.FailedToAutomaticSelectProfile ->
                ErrorDialog.show(this, { profilesViewModel.openProfileListOrAutomaticSelect(true) }, { profilesViewModel.openProfileList() })
            // The remaining failures are shown by the fragment that made the request.
            else -> Unit
        }
    }

    companion object {
        private const val EXTRA_SHOW_LOBBY = "se.tv4.tv4play.EXTRA_SHOW_LOBBY"

        /** With showLobby the profile list is shown even when a profile is remembered. */
        fun createIntent(context: Context, showLobby: Boolean): Intent =
            Intent(context, ProfilesActivity::class.java).putExtra(EXTRA_SHOW_LOBBY, showLobby)
    }
}
