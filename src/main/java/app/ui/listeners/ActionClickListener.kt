/*
 * Routes clicks from many screens through one listener class. Each instance pairs a target object
 * with an integer kind, and onClick picks the case for that kind, casts the target to the type
 * that case expects and calls into it. Most cases dismiss or finish the target, invoke a callback
 * it holds, refresh a view model or navigate. A few build intents, consent events or navigation
 * arguments inline. Nothing is kept between clicks beyond the two constructor values, and any kind
 * outside 0 to 28 falls to the final case, which starts the next clip.
 */
package app.ui.listeners

import android.content.Context
import android.content.Intent
import android.os.Build
import android.view.View
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavOptions
import androidx.navigation.Navigation
import androidx.navigation.fragment.findNavController
import androidx.mediarouter.app.MediaRouteChooserDialog
import com.google.android.material.datepicker.MaterialDatePicker
import com.onetrust.otpublishers.headless.Internal.Log.OTLogger
import fi.welnevik.R
import app.consent.banner.ConsentBottomSheet
import app.consent.banner.ConsentOptionDialog
import app.consent.banner.VendorConsentFragment
import app.consent.events.ConsentEvent
import se.tv4.tv4play.domain.model.content.clip.Clip
import se.tv4.tv4play.domain.model.content.page.PageType
import se.tv4.tv4play.ui.common.player.model.AutoPlayType
import se.tv4.tv4play.ui.common.player.trailer.TrailerPlayerActivity
import se.tv4.tv4play.ui.common.widgets.cards.Tv4BasicChannelCard
import se.tv4.tv4play.ui.mobile.cdp.CdpFragment
import se.tv4.tv4play.ui.mobile.cdp.adapter.CdpSeasonSelectorFragment
import se.tv4.tv4play.ui.mobile.cdp.adapter.holders.EpisodesHeaderViewHolder
import se.tv4.tv4play.ui.mobile.cdp.voting.EliminationSuccessFragment
import se.tv4.tv4play.ui.mobile.cdp.voting.EliminationVoteBudgetSpentFragment
import se.tv4.tv4play.ui.mobile.channels.ChannelsTableauFragment
import se.tv4.tv4play.ui.mobile.contextmenu.ContextMenuFragment
import se.tv4.tv4play.ui.mobile.discover.entry.DiscoverEntryFragment
import se.tv4.tv4play.ui.mobile.discover.pages.DiscoverPagesFragment
import se.tv4.tv4play.ui.mobile.live.views.LiveChannelCard
import se.tv4.tv4play.ui.mobile.live.views.LivePlayableCard
import se.tv4.tv4play.ui.mobile.login.AccountWebHostActivity
import se.tv4.tv4play.ui.mobile.message.modal.ModalMessageActivity
import se.tv4.tv4play.ui.mobile.myaccount.MyAccountMenuFragment
import se.tv4.tv4play.ui.mobile.myaccount.mylist.MyListFragment
import se.tv4.tv4play.ui.mobile.myaccount.settings.AccountSettingsActivity
import se.tv4.tv4play.ui.mobile.myaccount.settings.NotificationSettingsActivity
import se.tv4.tv4play.ui.mobile.myaccount.support.SupportAdapter
import se.tv4.tv4play.ui.mobile.page.ContentPageFragment
import se.tv4.tv4play.ui.mobile.page.ContentPageFragmentDirections
import se.tv4.tv4play.ui.mobile.page.adapter.holders.ChannelPanelViewHolder
import se.tv4.tv4play.ui.mobile.player.cast.PlayPauseButton
import se.tv4.tv4play.ui.mobile.player.endscreen.ClipPlayerNextContentFragment
import se.tv4.tv4play.ui.mobile.profiles.ManageProfilesActivity
import se.tv4.tv4play.ui.mobile.upsell.UpsellMessageFragment
import se.tv4.tv4play.ui.mobile.web.WebViewActivity
import se.tv4.tv4playtab.databinding.CellEngineeringGraphCallBinding

/**
 * The kind chosen at construction fixes which case runs. The target must be an instance of the
 * type that case casts to; otherwise the cast throws ClassCastException when the view is clicked,
 * not when the listener is built.
 */
class ActionClickListener(
    private val target: Any,
    private val kind: Int
) : View.OnClickListener {

    /**
     * Uses only the clicked view v in the channels case, where it finds the navigation controller;
     * every other case works entirely through the target.
     */
    override fun onClick(v: View) {
        when (kind) {
            0 -> {
                val fragment: VendorConsentFragment = target as VendorConsentFragment
                // A CompoundButton toggles its checked state before its click listeners run, so
                // isChecked here is already the new state the user chose.
                fragment.otPublishersHeadlessSDK.updateVendorConsent("general", fragment.vendorId, fragment.consentSwitch.isChecked)
                if (fragment.consentSwitch.isChecked) {
                    fragment.applySwitchOnColors(fragment.consentSwitch)
                } else {
                    fragment.applySwitchOffColors(fragment.consentSwitch)
                }
                // The event carries the vendor's custom id and the switch state as 1 for checked
                // or 0 for unchecked, matching the value written to the SDK above.
                val vendorCustomId = fragment.vendorData.optString("VendorCustomId")
                val event = ConsentEvent(15)
                event.identifier = vendorCustomId
                event.consentStatus = if (fragment.consentSwitch.isChecked) 1 else 0
                event.consentType = "general"
                val listener = fragment.eventListener
                // A null listener is not an error for the consent update itself, which has already
                // been stored; only the UI event is dropped and logged.
                if (listener != null) {
                    listener.onEvent(event)
                } else {
                    OTLogger.a(
                        6, "OneTrust",
                        "Error on sending UI events, listener set was found to be null.This could be because the activity has been recreated. \n Please set listener to get UI event callbacks."
                    )
                }
            }
            1 -> {
                (target as ConsentBottomSheet).dismiss()
            }
            2 -> {
                val dialog: ConsentOptionDialog = target as ConsentOptionDialog
                // The dialog is dismissed before the callback runs, and the safe call skips
                // navigation when no callback is set.
                dialog.dismiss()
                dialog.navigationCallback?.handleNavigation(6)
            }
            3 -> {
                (target as MediaRouteChooserDialog).dismiss()
            }
            4 -> {
                // Switch the picker's input mode and refresh its header toggle. The confirm button,
                // toggle, input mode and picker fragment are private to the library, so this goes
                // through the picker's own header toggle, whose click does exactly these steps.
                val picker: MaterialDatePicker<*> = target as MaterialDatePicker<*>
                picker.requireView().findViewById<View>(com.google.android.material.R.id.mtrl_picker_header_toggle).performClick()
            }
            5 -> {
                (target as TrailerPlayerActivity).finish()
            }
            6 -> {
                (target as Tv4BasicChannelCard).onCardClicked?.invoke()
            }
            7 -> {
                val fragment: CdpFragment = target as CdpFragment
                // Either the program asset or its upsell may be missing, in which case null is
                // passed on as the tier.
                val upsellTier = fragment.cdpViewModel.programAsset?.upsell?.tierName
                fragment.showUpsellMessage(upsellTier)
            }
            8 -> {
                val fragment: CdpSeasonSelectorFragment = target as CdpSeasonSelectorFragment
                // Skips dismiss when one is already scheduled, so repeated taps during the closing
                // animation do not dismiss twice.
                if (!fragment.dismissScheduled) {
                    fragment.dismiss()
                }
            }
            9 -> {
                (target as EpisodesHeaderViewHolder).onSeasonSelectorClicked.invoke()
            }
            10 -> {
                val fragment: EliminationSuccessFragment = target as EliminationSuccessFragment
                // Polls are refreshed before dismissing, so the screen underneath gets the updated
                // vote state.
                fragment.viewModel.pollService.refreshPolls()
                fragment.dismiss()
            }
            11 -> {
                val fragment: EliminationVoteBudgetSpentFragment = target as EliminationVoteBudgetSpentFragment
                fragment.viewModel.pollService.refreshPolls()
                fragment.dismiss()
            }
            12 -> {
                val fragment: ChannelsTableauFragment = target as ChannelsTableauFragment
                val upsellMessage = fragment.getString(R.string.program_page__episodes__upcoming__upsell_text)
                // Looks for an upsell dialog already attached under this tag and creates one only
                // if none exists. The message string is used only for a newly created dialog.
                var dialog: UpsellMessageFragment? = fragment.childFragmentManager.findFragmentByTag("UpsellMessageFragment") as UpsellMessageFragment?
                if (dialog == null) {
                    dialog = UpsellMessageFragment.newInstance(upsellMessage, null)
                }
                // An existing dialog that is already showing is left alone, so repeated taps never
                // stack copies.
                if (!dialog.isAdded) {
                    dialog.show(fragment.childFragmentManager, "UpsellMessageFragment")
                }
            }
            13 -> {
                (target as ContextMenuFragment).dismiss()
            }
            14 -> {
                val fragment: DiscoverEntryFragment = target as DiscoverEntryFragment
                val directions = ActionOnlyNavDirections(R.id.action_to_search)
                val navController = fragment.findNavController()
                val builder = NavOptions.Builder()
                // Single-top keeps a second tap from pushing another search screen when search is
                // already at the top of the back stack.
                builder.setLaunchSingleTop(true)
                val options = builder.build()
                navController.navigate(R.id.action_to_search, directions.arguments, options)
            }
            15 -> {
                val fragment: DiscoverPagesFragment = target as DiscoverPagesFragment
                fragment.discoverPagesViewModel.fetchPages()
            }
            16 -> {
                // Expand or collapse the call details
                val binding: CellEngineeringGraphCallBinding = target as CellEngineeringGraphCallBinding
                // The query view drives the toggle: VISIBLE or INVISIBLE becomes GONE, and GONE
                // becomes VISIBLE. For example, if the query view is GONE, all four views become
                // VISIBLE. The other three then copy its value, so they end up in step even if
                // they started out of step.
                binding.queryView.visibility = if (binding.queryView.visibility != View.GONE) View.GONE else View.VISIBLE
                binding.headersView.visibility = binding.queryView.visibility
                binding.variablesView.visibility = binding.queryView.visibility
                binding.responseView.visibility = binding.queryView.visibility
            }
            17 -> {
                val card: LiveChannelCard = target as LiveChannelCard
                // Runs the card's mute callback first, then redraws its volume icons, so the
                // redraw comes after any change the callback makes.
                card.onToggleMute.invoke()
                card.updateVolumeIcons()
            }
            18 -> {
                val card: LivePlayableCard = target as LivePlayableCard
                card.onToggleMute.invoke()
                card.updateVolumeIcons()
            }
            19 -> {
                (target as ModalMessageActivity).finish()
            }
            20 -> {
                val fragment: MyAccountMenuFragment = target as MyAccountMenuFragment
                // A non-empty user value counts as logged in. Logged-in users go to profile
                // management; others go to the account web host.
                val isLoggedIn = fragment.viewModel.userStore.getUser().isNotEmpty()
                val launcher = fragment.resultLauncher
                if (isLoggedIn) {
                    val context = fragment.requireContext()
                    launcher.launch(
                        ManageProfilesActivity.createIntent(context, fragment.getString(R.string.main_menu__change_profile)),
                        null
                    )
                } else {
                    val context = fragment.requireContext()
                    launcher.launch(AccountWebHostActivity.createIntent(context), null)
                }
            }
            21 -> {
                val fragment: MyListFragment = target as MyListFragment
                // Selected items are removed before edit mode ends, so the removal still applies
                // to the selection made in edit mode.
                fragment.myListViewModel.removeSelectedItems()
                fragment.myListViewModel.exitEditMode()
            }
            22 -> {
                val activity: AccountSettingsActivity = target as AccountSettingsActivity
                // Reads the FAQ address from the current value of the URL configuration each time
                // the button is tapped.
                WebViewActivity.start(activity, activity.urlConfig.value.faqUrl())
            }
            23 -> {
                // Open the system notification settings for this app
                val context: Context = target as NotificationSettingsActivity
                val intent = Intent()
                // From API 26 the platform extra carries the package name. Older releases use the
                // app_package and app_uid extras on the same action.
                if (Build.VERSION.SDK_INT >= 26) {
                    intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS")
                    intent.putExtra("android.provider.extra.APP_PACKAGE", context.packageName)
                } else {
                    intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS")
                    intent.putExtra("app_package", context.packageName)
                    intent.putExtra("app_uid", context.applicationInfo.uid)
                }
                // If no activity can handle the intent, the exception is caught and the click has
                // no visible effect.
                try {
                    context.startActivity(intent)
                } catch (e: Exception) {
                }
            }
            24 -> {
                (target as SupportAdapter.SupportSettingItem.SupportSettingAboutItem).action.invoke()
            }
            25 -> {
                (target as SupportAdapter.SupportSettingItem.SupportSettingButtonItem).action.invoke()
            }
            26 -> {
                (target as ContentPageFragment).viewModel.loadPage(true)
            }
            27 -> {
                val holder: ChannelPanelViewHolder = target as ChannelPanelViewHolder
                // Builds the arguments for a regular content page with the id channels and a
                // localized title taken from the holder's context.
                val page = ContentPageFragmentDirections.ActionToContentPage()
                    .setId("channels")
                    .setType(PageType.REGULAR_PAGE.name)
                    .setTitle(holder.itemView.context.getString(R.string.main_menu__channels))
                val bundle = page.arguments
                // Navigates by destination id rather than by action, using the controller found
                // from the clicked view.
                Navigation.findNavController(v).navigate(R.id.content_page, bundle, null)
            }
            28 -> {
                // Toggle playback on the cast device
                val button: PlayPauseButton = target as PlayPauseButton
                val remoteMediaClient = button.mediaClient
                // Nothing happens while there is no media client or while control is disabled;
                // otherwise the click flips between pause and play based on the current playing
                // state.
                if (remoteMediaClient != null && button.controlEnabled) {
                    if (remoteMediaClient.isPlaying) {
                        remoteMediaClient.pause()
                    } else {
                        remoteMediaClient.play()
                    }
                }
            }
            else -> {
                val fragment: ClipPlayerNextContentFragment = target as ClipPlayerNextContentFragment
                var clip: Clip? = null
                // If the next-clip content has not loaded yet, clip stays null and no playback
                // starts.
                val content = fragment.nextClipViewModel.nextClipContent.value
                if (content != null) {
                    // The clip to play is the one at currentIndex in the content's order list.
                    clip = content.order.get(content.currentIndex)
                }
                if (clip != null) {
                    // Starts the chosen clip with auto-play type NONE.
                    fragment.playerViewModel.startPlayback(clip.id, autoPlayType = AutoPlayType.NONE)
                }
            }
        }

    }

    companion object {
        /** Clicks closer together than this, in milliseconds, count as one. */
        const val MIN_CLICK_TIMEOUT = 500L
    }
}
