package se.tv4.tv4play.ui.tv.myaccount.account

import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import fi.welnevik.R
import kotlinx.android.parcel.Parcelize
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import se.tv4.tv4play.api.storage.UserStore
import se.tv4.tv4play.domain.model.account.User
import se.tv4.tv4play.services.tracking.TrackingManager
import se.tv4.tv4play.ui.common.widgets.view.setVisible
import se.tv4.tv4play.ui.tv.login.fragments.options.LoginOptionsFragment
import se.tv4.tv4play.ui.tv.navigation.FocusSearchDirection
import se.tv4.tv4play.ui.tv.navigation.FocusableFragment
import se.tv4.tv4playtab.databinding.FragmentAccountInfoBinding

/**
 * The account tab of My account on TV. Logged in it shows the user, the package, a QR code for
 * changing the account and log out / log out on all devices; logged out it shows the login
 * options in place.
 */
class AccountInfoFragment : Fragment(), FocusableFragment {

    val viewModel: AccountInfoViewModel by viewModel()
    val userStore: UserStore by inject()
    val trackingManager: TrackingManager by inject()
    lateinit var binding: FragmentAccountInfoBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A login made in the embedded options opens the profiles; option navigation results are
        // passed on to the menu.
        childFragmentManager.setFragmentResultListener("REQUEST_KEY_LOGIN_SUCCESS_RESULT", this, AccountInfoListener(this, 0))
        childFragmentManager.setFragmentResultListener("REQUEST_KEY_BASE_OPTION_FRAGMENT_RESULT", this, AccountInfoListener(this, 1))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentAccountInfoBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.accountInfoFrame.onFocusSearchListener = AccountInfoListener(this, 1)
        binding.loginButton.setOnClickListener(LogoutDialogClickListener(this, 0))
        binding.logoutAllDevices.setOnClickListener(LogoutDialogClickListener(this, 1))
        viewModel.userStateView.liveData.observe(viewLifecycleOwner) { user -> updateHeader(this, user) }
    }

    /** Down from My account's tabs: log out while logged in, else the login options. */
    override fun requestFocus() {
        binding.root.requestFocus()
    }

    companion object {
        /** Shows the account tab in the menu's content area. */
        fun startNew(fragmentManager: FragmentManager) {
            fragmentManager.beginTransaction()
                .replace(R.id.container_bottom, AccountInfoFragment(), "ACCOUNT_MY_ACCOUNT")
                .commit()
        }

        /** Shows the logged-in account, or the login options while logged out. */
        fun updateHeader(fragment: AccountInfoFragment, user: User) = with(fragment) {
            val loggedIn = user.isNotEmpty()
            if (!loggedIn) {
                // My account (the menu's parent) clears the hub's profile once an options result
                // reaches it, so the hub menu follows a log out.
                parentFragment?.parentFragmentManager?.setFragmentResult("REQUEST_KEY_BASE_OPTION_FRAGMENT_RESULT", Bundle())
            }
            binding.loggedInContainer.setVisible(loggedIn)
            binding.loggedOutContainer.setVisible(!loggedIn)
            if (loggedIn) {
                childFragmentManager.findFragmentByTag(LOGIN_OPTIONS_TAG)?.let {
                    childFragmentManager.beginTransaction().remove(it).commit()
                }
                binding.accountName.text = user.fullName
                binding.accountEmail.text = user.username
                viewLifecycleOwner.lifecycleScope.launch {
                    binding.accountPackage.text = viewModel.fetchUserPackage()?.name ?: ""
                    binding.updateAccountQrCode.setImageBitmap(viewModel.makeUpdateAccountQrCode())
                }
            } else if (childFragmentManager.findFragmentByTag(LOGIN_OPTIONS_TAG) == null) {
                childFragmentManager.beginTransaction()
                    .replace(R.id.logged_out_container, LoginOptionsFragment(), LOGIN_OPTIONS_TAG)
                    .commit()
            }
        }

        private const val LOGIN_OPTIONS_TAG = "LOGIN_OPTIONS"

        sealed class MyAccountInfoFragmentEvent : Parcelable {
            /** Focus leaves the account panel in this direction. */
            @Parcelize
            data class ExitMyAccountInfoPanel(val direction: FocusSearchDirection) : MyAccountInfoFragmentEvent()
        }
    }
}
