/*
 * Shows the user's profiles in a horizontal list so one can be chosen for editing. The list is
 * driven by the ProfilesViewModel shared with the hosting activity. It is filled whenever that
 * view model's state becomes ShowEditProfileList. Picking a profile, pressing cancel or pressing
 * back each hand control to the view model, which moves to the edit screen or to the profile list.
 */
package se.tv4.tv4play.ui.tv.profile.edit

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.addCallback
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import fi.welnevik.R
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import se.tv4.tv4play.domain.model.account.UserProfile
import se.tv4.tv4play.ui.tv.profile.ProfilesViewModel
import se.tv4.tv4playtab.databinding.FragmentProfilesEditBinding

class ProfileEditSelectFragment : Fragment() {

    internal val viewModel: ProfilesViewModel by sharedViewModel()

    private val profileAdapter = EditProfileListAdapter(::onProfileSelected)

    /**
     * Set in onCreateView. Later reads use !! and assume it is still set.
     */
    var binding: FragmentProfilesEditBinding? = null

    companion object {}

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val inflatedView = inflater.inflate(R.layout.fragment_profiles_edit, container, false)
        binding = FragmentProfilesEditBinding.bind(inflatedView)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val binding = this.binding!!

        binding.profileList.apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            adapter = profileAdapter
        }

        binding.cancelEditButton.setOnClickListener {
            viewModel.openProfileList()
        }

        // Bound to viewLifecycleOwner, so the back callback is removed when the view is destroyed.
        activity?.onBackPressedDispatcher?.addCallback(viewLifecycleOwner) {
            viewModel.openProfileList()
        }

        // Other states are ignored here.
        viewModel.stateLiveData.observe(viewLifecycleOwner) { state ->
            if (state is ProfilesViewModel.SelectProfileState.ShowEditProfileList) {
                profileAdapter.submitList(state.profiles)
                // Focus moves to the list each time profiles arrive, so the list can be navigated
                // at once.
                this.binding!!.profileList.requestFocus()
            }
        }
    }

    private fun onProfileSelected(profile: UserProfile) {
        viewModel.openEditProfile(profile)
    }
}
