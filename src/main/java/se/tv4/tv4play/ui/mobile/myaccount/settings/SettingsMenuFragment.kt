/*
 * Shows the settings menu as a bottom sheet that opens fully expanded, with entries for account
 * settings, notification settings, sign-out and sign-out on all devices. The view binding exists
 * only between onCreateView and onDestroyView, so every use of it goes through a null-safe call.
 * Visibility of the account and sign-out buttons is recomputed in onResume from the stored user,
 * while the notification button's visibility is set only once, in onViewCreated. Each settings
 * entry starts an activity and dismisses the sheet. Sign-out runs in lifecycleScope, then shows a
 * toast, resets navigation to the start destination and dismisses the sheet.
 */
package se.tv4.tv4play.ui.mobile.myaccount.settings

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import androidx.navigation.Navigation
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import fi.welnevik.R
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import se.tv4.tv4play.api.storage.UserStore
import se.tv4.tv4play.services.account.LogoutAction
import se.tv4.tv4play.services.account.LogoutAllAction
import se.tv4.tv4play.ui.common.widgets.view.setVisible
import se.tv4.tv4play.ui.mobile.channels.FragmentLayoutListener
import se.tv4.tv4play.ui.mobile.myaccount.LogOutAllMessageFragment
import se.tv4.tv4playtab.databinding.FragmentSettingsMenuBinding

class SettingsMenuFragment : BottomSheetDialogFragment() {

    private val userStore: UserStore by inject()
    private val logoutAction: LogoutAction by inject()
    private val logoutAllAction: LogoutAllAction by inject()
    private var binding: FragmentSettingsMenuBinding? = null
    /**
     * Resolved on first use from the hosting activity's nav host, so it must not be read before
     * the fragment is attached.
     */
    private val navController by lazy { Navigation.findNavController(requireActivity(), R.id.nav_host_fragment) }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return BottomSheetDialog(requireContext(), theme).apply {
            // Open the sheet fully expanded
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    /**
     * onCreateDialog passes this style to the BottomSheetDialog, so the sheet is drawn with it.
     */
    override fun getTheme(): Int = R.style.Tv4_BottomSheetDialogTheme

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return FragmentSettingsMenuBinding.inflate(inflater, container, false).also {
            binding = it
        }.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onResume() {
        super.onResume()
        // A non-empty user counts as logged in; a child's active profile additionally hides the
        // account entry.
        val loggedIn = userStore.getUser().isNotEmpty()
        binding?.apply {
            buttonAccount.setVisible(loggedIn && !userStore.getUser().isActiveProfileChild)
            buttonSignOut.setVisible(loggedIn)
            buttonSignOutAll.setVisible(loggedIn)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding?.apply {
            buttonAccount.setOnClickListener {
                requireContext().startActivity(Intent(requireContext(), AccountSettingsActivity::class.java))
                dismiss()
            }

            buttonNotificationSettings.apply {
                setVisible(!userStore.getUser().isActiveProfileChild)
                setOnClickListener {
                    requireContext().startActivity(Intent(requireContext(), NotificationSettingsActivity::class.java))
                    dismiss()
                }
            }

            buttonSignOut.setOnClickListener {
                // Made unclickable at once so that repeated taps cannot start a second logout
                // while the coroutine is still running.
                it.isClickable = false
                lifecycleScope.launch {
                    logoutAction.logout("/my-account/settings")
                    // The toast is skipped if the fragment is no longer attached to an activity
                    // when the logout returns.
                    activity?.let { activity ->
                        Toast.makeText(activity, R.string.toast__logged_out, Toast.LENGTH_LONG).show()
                    }
                    navController.apply {
                        // The current destination is popped before navigating to start, so it is
                        // no longer on the back stack.
                        popBackStack()
                        navigate(R.id.start, null, null)
                    }
                    dismiss()
                }
            }

            buttonSignOutAll.setOnClickListener {
                // logoutAll runs only from the confirmation fragment's callback; afterwards the
                // activity handles a back press as if the user had made one.
                LogOutAllMessageFragment {
                    lifecycleScope.launch {
                        logoutAllAction.logoutAll("/my-account")
                        activity?.onBackPressedDispatcher?.onBackPressed()
                    }
                }.show(parentFragmentManager, "LogOutAllMessageFragment")
            }
        }

        // Registered for every global layout pass of the root view, with the argument 2 and this
        // fragment.
        view.viewTreeObserver.addOnGlobalLayoutListener(FragmentLayoutListener(2, this))
    }

    companion object
}
