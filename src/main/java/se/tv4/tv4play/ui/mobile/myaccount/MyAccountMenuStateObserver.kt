/*
 * Applies values pushed to the account menu fragment by rewriting its views. For account state, a
 * non-empty user leads to a switch on the active profile request: success shows the content,
 * avatar and the fragment for the selected tab, loading shows the progress overlay, and failure
 * opens an error dialog whose retry refetches user settings through MyAccountMenuCallback. An
 * empty user gets a signed-out avatar and the not-logged-in fragment. The state path and the
 * unread-count path both end in the fragment's updateUnreadIcon, each reading the other's latest
 * value.
 */
package se.tv4.tv4play.ui.mobile.myaccount

import android.transition.TransitionManager
import fi.welnevik.R
import se.tv4.tv4play.services.util.RequestState
import se.tv4.tv4play.ui.common.dialogs.ErrorDialog
import se.tv4.tv4play.ui.common.util.ImageRender
import se.tv4.tv4play.ui.common.widgets.textview.setTextOrHide
import se.tv4.tv4play.ui.common.widgets.view.hide
import se.tv4.tv4play.ui.common.widgets.view.setVisible
import se.tv4.tv4play.ui.common.widgets.view.show
import se.tv4.tv4play.ui.mobile.myaccount.login.NotLoggedInFragment
import se.tv4.tv4play.ui.mobile.myaccount.mylist.MyListFragment
import se.tv4.tv4play.ui.mobile.myaccount.notifications.NotificationCenterFragment
import se.tv4.tv4play.ui.mobile.myaccount.support.SupportFragment

// Branch 0 handles account state changes, any other branch handles unread notification count changes.
internal class MyAccountMenuStateObserver(private val fragment: MyAccountMenuFragment, private val branch: Int) :
    Function1<Any?, Unit> {
    override fun invoke(value: Any?) {
        when (branch) {
            0 -> {
                // The cast throws ClassCastException if branch 0 receives any other value type.
                val state: MyAccountMenuViewModel.MyAccountState = value as MyAccountMenuViewModel.MyAccountState
                if (state.user.isNotEmpty()) {
                    when (val request = state.activeProfileRequest) {
                        is RequestState.Success -> {
                            // The delayed transition must start before the visibility changes so
                            // they animate; the binding is asserted non-null, so this may only run
                            // while the fragment's view exists.
                            TransitionManager.beginDelayedTransition(fragment.binding!!.root)
                            val binding = fragment.binding!!
                            binding.progressBar.backgroundView.hide()
                            binding.contentContainer.show()
                            binding.radioContentGroup.show()
                            // On tablets the select-profile text and avatar are shown; on phones
                            // both stay hidden, while the profile name is shown whenever it is
                            // non-null.
                            val isTabletLayout = fragment.isTabletLayout()

                            binding.textProfileName.setTextOrHide(state.activeProfile?.name)

                            binding.textSelectProfile.setVisible(isTabletLayout)
                            binding.layoutProfileAvatar.root.setVisible(isTabletLayout)
                            binding.layoutProfileAvatar.textName.hide()
                            // Shows a question mark when there is no active profile or it has no
                            // initials, so this text is never hidden here.
                            binding.layoutProfileAvatar.textInitials.setTextOrHide(state.activeProfile?.initials ?: "?")
                            binding.layoutProfileAvatar.imageAvatar.apply {
                                // The red circle sits behind the loaded avatar; the signed-out
                                // path clears it because the same view is reused.
                                setBackgroundResource(R.drawable.bg_red_circle)

                                ImageRender.loadImage(fragment.requireContext(), this, state.activeProfile?.avatarUrl, true)
                            }

                            // Each success swaps in a fresh child fragment for the selected tab;
                            // any id other than the three radios throws.
                            fragment.replaceFragment(
                                when (state.selectedTabId) {
                                    R.id.radio_my_list -> MyListFragment()
                                    R.id.radio_notification_center -> NotificationCenterFragment()
                                    R.id.radio_support -> SupportFragment()
                                    else -> throw IllegalArgumentException("Unknown id checked: ${state.selectedTabId}")
                                }
                            )

                            // The unread icon is refreshed here only if a count has already been
                            // emitted; otherwise the count branch does it when the count arrives.
                            fragment.notificationCenterViewModel.unreadNotificationsCount.value?.let { fragment.updateUnreadIcon(state, it) }
                        }
                        is RequestState.Loading -> {
                            TransitionManager.beginDelayedTransition(fragment.binding!!.root)
                            val binding = fragment.binding!!
                            binding.progressBar.backgroundView.show()
                            binding.contentContainer.hide()
                            binding.radioContentGroup.hide()
                        }
                        is RequestState.Failure -> ErrorDialog.show(
                            fragment.requireContext(),
                            { MyAccountMenuCallback(fragment, 1).invoke() },
                            null
                        )
                        else -> {
                        }
                    }
                } else {
                    // Signed out, the content stays visible but the tab radios and profile texts
                    // are hidden.
                    TransitionManager.beginDelayedTransition(fragment.binding!!.root)
                    val binding = fragment.binding!!
                    binding.progressBar.backgroundView.hide()
                    binding.contentContainer.show()
                    binding.radioContentGroup.hide()
                    binding.textProfileName.hide()
                    binding.textSelectProfile.hide()
                    binding.layoutProfileAvatar.root.setVisible(fragment.isTabletLayout())
                    binding.layoutProfileAvatar.textName.hide()
                    binding.layoutProfileAvatar.textInitials.hide()
                    binding.layoutProfileAvatar.imageAvatar.apply {
                        this.background = null

                        ImageRender.loadResourceImage(fragment.requireContext(), this, 2131231269)
                    }

                    fragment.replaceFragment(NotLoggedInFragment())
                }
            }
            else -> {
                // The cast throws if this branch receives a non-Int value.
                val unreadCount: Int = value as Int
                // Pairs the new count with the current account state, so the icon matches the
                // latest state even when only the count changed.
                val state: MyAccountMenuViewModel.MyAccountState = fragment.viewModel.state.value
                fragment.updateUnreadIcon(state, unreadCount)
            }
        }
    }
}
