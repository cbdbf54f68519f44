/*
 * Shows up to ten profile cells and an add-profile cell, drawn from the state of a
 * ManageProfilesViewModel shared with the activity. Each time the state changes, renderState
 * redraws the screen in one of two modes: choosing a profile to use or choosing one to edit. The
 * suspend selectProfile first hides everything behind a spinner and asks the view model to switch
 * profiles. On success it closes the activity; on failure it redraws from the current state. All
 * view access goes through a binding that exists only while the view does.
 */
package se.tv4.tv4play.ui.mobile.profiles.fragments

import android.app.Activity
import android.os.Bundle
import android.transition.TransitionManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import fi.welnevik.R
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import se.tv4.tv4play.domain.model.account.UserProfile
import se.tv4.tv4play.ui.common.util.ImageRender
import se.tv4.tv4play.ui.common.widgets.textview.setTextOrHide
import se.tv4.tv4play.ui.common.widgets.view.hide
import se.tv4.tv4play.ui.common.widgets.view.show
import se.tv4.tv4play.ui.common.widgets.view.setVisible
import se.tv4.tv4play.ui.mobile.BaseFragment
import se.tv4.tv4play.ui.mobile.profiles.ManageProfilesViewModel
import se.tv4.tv4playtab.databinding.CellProfileBinding
import se.tv4.tv4playtab.databinding.FragmentSelectProfileBinding

class SelectProfileFragment : BaseFragment() {

    /**
     * sharedViewModel scopes the view model to the host activity, so its state is shared with
     * other fragments of that activity.
     */
    internal val viewModel: ManageProfilesViewModel by sharedViewModel()

    /**
     * Set in onCreateView and cleared in onDestroyView, so every access is null-checked.
     */
    private var binding: FragmentSelectProfileBinding? = null

    /**
     * Maps slots 0 to 9 onto the fixed profile cells. Any other index, or a destroyed view, gives
     * null, so callers loop over 0 until 10 and skip nulls.
     */
    private fun getCellBinding(index: Int): CellProfileBinding? {
        val binding = this.binding ?: return null

        return when (index) {
            0 -> binding.profile0
            1 -> binding.profile1
            2 -> binding.profile2
            3 -> binding.profile3
            4 -> binding.profile4
            5 -> binding.profile5
            6 -> binding.profile6
            7 -> binding.profile7
            8 -> binding.profile8
            9 -> binding.profile9
            else -> null
        }
    }

    /**
     * Clears text, hides the action icon and hides the whole cell, so a slot with no profile
     * leaves no trace.
     */
    private fun resetCell(binding: CellProfileBinding) {
        binding.textName.setTextOrHide(null)
        binding.textInitials.setTextOrHide(null)
        binding.imageCenterAction.hide()
        binding.root.hide()
    }

    internal fun showLoading() {
        // beginDelayedTransition animates the visibility changes made in the rest of this call.
        binding?.root?.let { TransitionManager.beginDelayedTransition(it) }
        binding?.progressBar?.root?.show()
        binding?.addProfile?.root?.hide()
        binding?.textSelectTitle?.hide()
        for (index in 0 until 10) {
            getCellBinding(index)?.let(this::resetCell)
        }
    }

    /**
     * Called by the LiveData observer and again after a failed profile switch.
     */
    fun renderState(state: ManageProfilesViewModel.ManageProfilesState) {
        binding?.root?.let { TransitionManager.beginDelayedTransition(it) }
        binding?.progressBar?.root?.hide()
        binding?.textSelectTitle?.setVisible(state.currentUi == ManageProfilesViewModel.ManageProfilesUi.SELECT_PROFILE_TO_USE)

        val ui = state.currentUi

        // In use mode the button shows an edit icon with the edit-profiles text. In edit mode it
        // shows no icon with the cancel text, and any other mode clears both.
        binding?.buttonAction?.let { buttonAction ->
            buttonAction.icon = when (ui) {
                ManageProfilesViewModel.ManageProfilesUi.SELECT_PROFILE_TO_USE -> {
                    context?.getDrawable(R.drawable.ic_edit_16dp)
                }

                else -> null
            }
            buttonAction.text = when (ui) {
                ManageProfilesViewModel.ManageProfilesUi.SELECT_PROFILE_TO_USE -> {
                    context?.getString(R.string.profiles__edit_profiles)
                }

                ManageProfilesViewModel.ManageProfilesUi.SELECT_PROFILE_TO_EDIT -> {
                    context?.getString(R.string.general__cancel)
                }

                else -> null
            }
        }

        // Reuses the profile cell layout with a plus icon, shown only when canAddProfile is true.
        binding?.addProfile?.let { binding ->
            binding.root.setVisible(state.canAddProfile)
            binding.imageCenterAction.setImageDrawable(context?.getDrawable(R.drawable.ic_add_32dp))
            binding.imageCenterAction.show()
            binding.textName.setTextOrHide(getString(R.string.profiles__new_profile))
        }
        for (index in 0 until 10) {
            // getOrNull keeps short lists safe. With three profiles, slots 3 to 9 get null and are
            // reset. Profiles past the tenth are never shown.
            val user = state.profileSettings?.profiles?.getOrNull(index)
            val binding = getCellBinding(index) ?: continue
            // Read from the view model's current state, not from the state argument.
            val hasChildProfilesEnabled = viewModel.currentState.hasChildProfilesEnabled()
            if (user != null) {
                binding.textName.setTextOrHide(user.name)
                ImageRender.loadImage(requireContext(), binding.imageAvatar, user.avatarUrl)

                // Child profiles are dimmed while child profiles are disabled
                binding.root.alpha = if (user.isChild && !hasChildProfilesEnabled) 0.5f else 1f

                // Use mode shows initials. Edit mode replaces them with an edit icon.
                when (ui) {
                    ManageProfilesViewModel.ManageProfilesUi.SELECT_PROFILE_TO_USE -> {
                        binding.textInitials.setTextOrHide(user.initials)
                        binding.imageCenterAction.hide()
                    }

                    ManageProfilesViewModel.ManageProfilesUi.SELECT_PROFILE_TO_EDIT -> {
                        binding.textInitials.hide()
                        binding.imageCenterAction.setImageDrawable(context?.getDrawable(R.drawable.ic_edit_32dp))
                        binding.imageCenterAction.show()
                    }

                    else -> Unit
                }

                // A new listener is built on every render, so it carries the current mode, profile
                // and child flag.
                binding.root.setOnClickListener(
                    ProfileCellClickListener(
                        ui = ui,
                        profile = user,
                        hasChildProfilesEnabled = hasChildProfilesEnabled,
                        binding = binding,
                        fragment = this,
                    ),
                )
                binding.root.show()
            } else {
                resetCell(binding)
            }
        }
    }

    /**
     * Must run in a coroutine. showLoading hides every cell before the view model is asked.
     */
    suspend fun selectProfile(
        userProfile: UserProfile,
        binding: CellProfileBinding,
    ) {
        showLoading()

        // On success, the activity ends with RESULT_FIRST_USER as its result.
        if (viewModel.selectProfileToUse(userProfile.id, userProfile.isChild)) {
            viewModel.setProfileAfterProfileChange(userProfile.id, userProfile.isChild)
            activity?.apply {
                setResult(Activity.RESULT_FIRST_USER)
                finish()
            }
        } else {
            // On failure, a toast is shown, the tapped cell becomes clickable again, and the cells
            // hidden by showLoading are redrawn from the current state.
            context?.let {
                Toast.makeText(it, R.string.profiles__failed_to_change_profile, Toast.LENGTH_SHORT).show()
            }

            binding.root.isClickable = true
            renderState(viewModel.currentState)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = FragmentSelectProfileBinding.inflate(inflater, container, false)
        // The binding was just assigned, so the !! cannot fail here.
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding?.let {
            it.buttonAction.setOnClickListener(SelectProfileClickListener(this, 0))
            it.addProfile.root.setOnClickListener(SelectProfileClickListener(this, 1))
        }

        // Observing with viewLifecycleOwner stops updates when the view is destroyed, which
        // matches the binding's lifetime.
        viewModel.state.observe(viewLifecycleOwner, this::renderState)
        // Both fetches are skipped when the data is already loaded, so returning to this view does
        // not reload it.
        viewModel.fetchProfileSettingsIfNotFetched()
        viewModel.fetchChildProfileConfigurationIfNotFetched()
    }

    companion object {
        const val DEFAULT_INDEX: Int = 0
    }
}
