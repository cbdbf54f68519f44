/*
 * A single Function1 observer serves several of the activity's observed values. The integer kind
 * chosen at construction decides how the untyped value is cast and handled, so each instance must
 * be registered only with the value its kind expects, or the cast throws. Kind 0 handles deep
 * links, 1 toolbar state, 2 account events, 3 profile load state, 4 modal messages, 5 unread
 * counts, and any other kind handles color events. Kinds 2, 3 and 5 each rebuild the profile menu
 * from their own observed value plus the other two inputs read from the view models. The color
 * branch starts an animator that BackgroundTintListener drives frame by frame.
 */
package se.tv4.tv4play.ui.mobile.main

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.Intent
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.navigation.fragment.NavHostFragment
import fi.welnevik.R
import se.tv4.tv4play.domain.model.account.UserProfile
import se.tv4.tv4play.domain.model.message.ModalMessage
import se.tv4.tv4play.services.account.AccountServiceEvent
import se.tv4.tv4play.services.deeplink.DeepLink
import se.tv4.tv4play.services.util.RequestState
import se.tv4.tv4play.ui.common.color.ColorEvent
import se.tv4.tv4play.ui.common.color.updateUiColors
import se.tv4.tv4play.ui.mobile.dialogs.ClearOnDetachListener
import se.tv4.tv4play.ui.mobile.dialogs.DetachableClickListener
import se.tv4.tv4play.ui.mobile.login.DismissDialogListener
import se.tv4.tv4play.ui.mobile.message.modal.ModalMessageActivity
import se.tv4.tv4play.ui.mobile.message.modal.ModalMessageParams
import se.tv4.tv4play.ui.mobile.profiles.ManageProfilesActivity
import se.tv4.tv4play.ui.mobile.toolbar.ToolbarViewModel
import se.tv4.tv4play.ui.mobile.toolbar.ToolbarViewModel.ToolbarState

/**
 * Observer callbacks of [BottomNavigationActivity]; [kind] selects which observed value is handled.
 */
class BottomNavigationHandler(
    val activity: BottomNavigationActivity,
    val kind: Int
) : Function1<Any?, kotlin.Unit>{

    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?) {
        when (kind){
            // This cast is non-null, so a null deep link throws here.
            0 -> {
                val deeplink = p1 as DeepLink
                // Nothing happens while the presenter has no attached view.
                activity.presenter.view?.run {
                    if(deeplink is DeepLink.News) {
                        when {
                            // A news deep link with a null or empty asset id calls onLoggedOut;
                            // otherwise the asset id is shown as a message.
                            deeplink.assetId.isNullOrEmpty() -> onLoggedOut()
                            else -> showMessage(deeplink.assetId)
                        }
                    } else {
                        openDeepLink(deeplink)
                    }
                }
            }
            1 -> {
                val toolbarState = p1 as ToolbarState
                // The state's title is applied only while the content page is the current tab, as
                // recorded by the destination listener.
                if (activity.pendingTab == R.id.content_page) {
                    activity.setToolbarTitle(toolbarState.title)
                }
                val type = toolbarState.type

                val navigationFragment =
                    activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment?

                (navigationFragment?.view?.layoutParams as ConstraintLayout.LayoutParams?)?.apply {
                    // The params object is changed in place. Opaque toolbars anchor the nav host's
                    // top to the toolbar; transparent and gradient toolbars anchor it to the
                    // message banner instead.
                    topToBottom = when (type) {
                        ToolbarViewModel.ToolbarType.OPAQUE -> R.id.toolbar_layout
                        ToolbarViewModel.ToolbarType.TRANSPARENT,
                        ToolbarViewModel.ToolbarType.FADING_GRADIENT -> R.id.message_banner
                    }
                }
                when (toolbarState.type) {
                    ToolbarViewModel.ToolbarType.TRANSPARENT -> activity.binding.toolbarLayout.appBarLayout.setBackgroundColor(
                        ContextCompat.getColor(
                            activity,
                            R.color.transparent
                        )
                    )

                    ToolbarViewModel.ToolbarType.FADING_GRADIENT -> activity.binding.toolbarLayout.appBarLayout.background =
                        ContextCompat.getDrawable(activity, R.drawable.gradient_toolbar)

                    ToolbarViewModel.ToolbarType.OPAQUE -> activity.binding.toolbarLayout.appBarLayout.setBackgroundColor(
                        ContextCompat.getColor(
                            activity,
                            R.color.background
                        )
                    )
                }

                // Title and logo take the same alpha from the state, so they fade together.
                activity.binding.toolbarLayout.toolbarTitle.alpha = toolbarState.alpha
                activity.binding.toolbarLayout.toolbarLogo.alpha = toolbarState.alpha
                // A tint is laid over the background chosen above only when the state carries a
                // color; mutate keeps it to this app bar's drawable.
                toolbarState.backgroundColor?.let {
                    activity.binding.toolbarLayout.appBarLayout.background.mutate().setTint(it)
                }
                // A null menuVisible counts as hidden.
                activity.updateMenuVisibility(menuVisible = toolbarState.menuVisible == true)
            }
            2 -> {
                // The event may be null; in that case only the profile menu refresh below happens.
                val accountServiceEvent = p1 as AccountServiceEvent?
                val activeUser = activity.bottomNavigationViewModel.userStore.getUser()
                val activeProfile: UserProfile? =
                    activity.extractProfile(activity.bottomNavigationViewModel.profileState.value)
                // A missing unread count is treated as zero.
                val currentActivityCount =
                    activity.notificationCenterViewModel.unreadNotificationsCount.value ?: 0
                activity.updateProfileMenu(
                    user = activeUser,
                    activeProfile = activeProfile,
                    currentActivityCount = currentActivityCount
                )
                // The OK button goes through a detachable wrapper, which the ClearOnDetachListener
                // added below is given when the dialog window detaches.
                val dialogClickListener =
                    DetachableClickListener().apply { listener = DismissDialogListener(1) }
                // The dialog is built only for a forced logout, and only while the activity is not
                // finishing.
                if (accountServiceEvent is AccountServiceEvent.ForcedLogoutEvent &&
                    !activity.isFinishing
                ) {
                    val dialog = AlertDialog.Builder(activity)
                        .setCancelable(true)
                        .setTitle(activity.getString(R.string.auth__force_logged_out))
                        .setMessage(
                            activity.getString(R.string.auth__force_log_in_again)
                        )
                        .setPositiveButton(
                            activity.getString(R.string.general__ok),
                            dialogClickListener
                        )
                        .create()

                    dialog.window.apply {
                        // requireNotNull throws IllegalArgumentException with this message if the
                        // dialog has no window.
                        requireNotNull(this) { "Dialog $dialog's window mustn't be null when calling" }
                        decorView.viewTreeObserver.addOnWindowAttachListener(
                            ClearOnDetachListener(
                                dialogClickListener
                            )
                        )
                    }
                    dialog.show()
                }
            }
            3 -> {
                val requestState = p1 as RequestState<UserProfile>?
                val activeUser = activity.bottomNavigationViewModel.userStore.getUser()
                val activeProfile =
                    requestState?.let { activity.extractProfile(it) }
                val currentActivityCount =
                    activity.notificationCenterViewModel.unreadNotificationsCount.value ?: 0

                activity.updateProfileMenu(
                    activeUser,
                    activeProfile,
                    currentActivityCount
                )
                // Only a successful load is checked; every other state leaves the screen as it is.
                when (requestState) {
                    is RequestState.Success -> {
                        // A loaded id "a" against a session id "b" opens the profile picker, and
                        // so does a null profile or a null session id.
                        val activeProfileId =
                            activity.bottomNavigationViewModel.userStore.getUser().session.profileId
                        val profile = requestState.data
                        // Let the user pick a profile again when the loaded one does not match the session
                        if (profile?.id != activeProfileId || profile == null || activeProfileId == null) {
                            activity.startActivity(ManageProfilesActivity.createIntent(activity, null))
                        }
                    }

                    else -> Unit // Do nothing
                }
            }
            4 -> {
                val modalMessage = p1 as ModalMessage?
                modalMessage?.let {
                    val isBlocking = it.isBlocking
                    // A non-blocking message that is still the current value is marked shown and
                    // cleared from the source, so it does not stay pending; blocking messages are
                    // left in place.
                    if (!isBlocking && activity.bottomNavigationViewModel.modalMessages.value == it) {
                        activity.bottomNavigationViewModel.messagesToShowUseCase.markModalMessageShown(it)
                        activity.bottomNavigationViewModel.modalMessagesSource.value = null
                    }
                    // ModalMessageActivity is started for blocking and non-blocking messages
                    // alike, with the message, url and blocking flag passed as params.
                    Intent(activity, ModalMessageActivity::class.java).apply {
                        val params = ModalMessageParams(
                            message = modalMessage.message,
                            url = modalMessage.url,
                            isBlocking = isBlocking
                        )
                        putExtra("se.tv4.tv4play.EXTRA_MODAL_MESSAGE", params)
                        // Single top keeps a repeated delivery from stacking a second modal
                        // activity when one is already on top.
                        addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    }.run(activity::startActivity)
                }
            }
            5 -> {
                // Here the observed count is used directly, while the user and profile are read
                // from the view model.
                val unreadNotificationsCount = p1 as Int

                val activeUser = activity.bottomNavigationViewModel.userStore.getUser()
                // The profile comes from the current profile state and is null when there is no
                // state yet.
                val activeProfile =
                    activity.bottomNavigationViewModel.profileState.value?.let {
                        activity.extractProfile(it)
                    }

                activity.updateProfileMenu(
                    activeUser,
                    activeProfile,
                    unreadNotificationsCount
                )
            }
            else -> {
                // updateUiColors runs even for a null event; the background animation below needs
                // a non-null one.
                val colorEvent = p1 as ColorEvent?
                updateUiColors(colorEvent)
                colorEvent?.let {
                    // With no previous event the animation starts from the view model's current
                    // color; otherwise it starts from the previous event's ambience color.
                    val startColor = when (it.previous) {
                        null -> activity.uiColorViewModel.currentColor
                        else -> it.previous.toAmbienceColor
                    }
                    // Ending the running animator jumps it to its final color, so two animators
                    // never tint the background at the same time.
                    activity.animator?.end()
                    val animator =
                        ValueAnimator.ofObject(ArgbEvaluator(), startColor, it.toAmbienceColor)
                    // The duration is the platform's short animation time.
                    animator.duration = activity.resources.getInteger(
                        android.R.integer.config_shortAnimTime
                    ).toLong()
                    animator.addUpdateListener(BackgroundTintListener(activity))
                    // The animator is stored on the activity so the next color event can end it.
                    activity.animator = animator
                    animator.start()
                }
            }
        }

    }
}
