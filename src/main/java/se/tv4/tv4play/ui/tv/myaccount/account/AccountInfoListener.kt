/*
 * Serves AccountInfoFragment as both its fragment-result listener and its BrowseFrameLayout
 * focus-search listener. With kind 0 it reacts to a successful login: it sets or clears the
 * tracking user id, and when a user is stored it opens the profiles screen with the lobby shown.
 * Any other kind forwards base-option results upward under the same request key. Focus search
 * either keeps focus between the login and logout-all buttons or tells the parent that focus is
 * leaving the panel.
 */
package se.tv4.tv4play.ui.tv.myaccount.account

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentResultListener
import androidx.fragment.app.setFragmentResult
import androidx.leanback.widget.BrowseFrameLayout
import se.tv4.tv4play.services.tracking.events.UserId
import se.tv4.tv4play.ui.tv.login.fragments.options.LoginOptionsFragment.Companion.LoginOptionEvent
import se.tv4.tv4play.ui.tv.myaccount.account.AccountInfoFragment.Companion.MyAccountInfoFragmentEvent
import se.tv4.tv4play.ui.tv.navigation.FocusSearchDirection
import se.tv4.tv4play.ui.tv.profile.ProfilesActivity
import timber.log.Timber

class AccountInfoListener(
    private val fragment: AccountInfoFragment,
    private val kind: Int,
) : FragmentResultListener, BrowseFrameLayout.OnFocusSearchListener {
    override fun onFragmentResult(
        requestKey: String,
        result: Bundle,
    ) {
        when (kind) {
            0 -> {
                when (requestKey) {
                    "REQUEST_KEY_LOGIN_SUCCESS_RESULT" -> {
                        // Only a Success event acts; any other LoginOptionEvent falls through with
                        // no effect.
                        val event = result.get("BUNDLE_KEY_LOGIN_RESULT") as LoginOptionEvent
                        if (event is LoginOptionEvent.Success) {
                            val userInfo = fragment.userStore.getUser()
                            // If the stored user is still empty after a success, the tracking id
                            // is cleared and no activity is started.
                            if (userInfo.isNotEmpty()) {
                                fragment.trackingManager.setUserId(UserId.SetUserId(userInfo.userId.id))
                                val intent = ProfilesActivity.createIntent(fragment.requireContext(), showLobby = true)
                                fragment.startActivity(intent)
                            } else {
                                fragment.trackingManager.setUserId(UserId.ClearUserId)
                            }
                        }
                    }
                }
            }

            else -> {
                when (requestKey) {
                    "REQUEST_KEY_BASE_OPTION_FRAGMENT_RESULT" -> {
                        // Re-emits the same bundle from this fragment, so the listener registered
                        // with this fragment's parent receives it unchanged.
                        fragment.setFragmentResult("REQUEST_KEY_BASE_OPTION_FRAGMENT_RESULT", result)
                    }
                }
            }
        }
    }

    override fun onFocusSearch(
        focused: View,
        direction: Int,
    ): View {
        Timber.d("MyAccountInfoFragment - focus search: %s", FocusSearchDirection.fromFocusSearchCode(direction))
        val fragmentDirectionEvent = FocusSearchDirection.fromFocusSearchCode(direction)
        // Returning focused keeps focus where it is, and returning another view moves focus to it.
        // For example, LEFT from logoutAllDevices goes to loginButton. LEFT from loginButton, or
        // UP from any view, posts ExitMyAccountInfoPanel with that direction and keeps focus in
        // place. RIGHT moves from loginButton to logoutAllDevices and does nothing elsewhere.
        return when (fragmentDirectionEvent) {
            FocusSearchDirection.UP, FocusSearchDirection.LEFT -> {
                if (fragmentDirectionEvent == FocusSearchDirection.LEFT && focused == fragment.binding.logoutAllDevices) {
                    fragment.binding.loginButton
                } else {
                    fragment.setFragmentResult(
                        "REQUEST_KEY_MY_ACCOUNT_INFO_FRAGMENT",
                        bundleOf(
                            "BUNDLE_KEY_MY_ACCOUNT_INFO_FRAGMENT" to
                                MyAccountInfoFragmentEvent.ExitMyAccountInfoPanel(fragmentDirectionEvent),
                        ),
                    )
                    focused
                }
            }

            FocusSearchDirection.RIGHT -> {
                if (focused == fragment.binding.loginButton) {
                    fragment.binding.logoutAllDevices
                } else {
                    focused
                }
            }

            else -> {
                focused
            }
        }
    }
}
