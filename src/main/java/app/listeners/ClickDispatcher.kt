/*
 * Sends clicks from many unrelated screens through one View.OnClickListener. The constructor fixes
 * an integer case plus a target and a payload, and onClick casts both to the types that case
 * expects and runs that case's handler. The cases cover dismissing snackbars, consent switches,
 * channel-guide options, context menus, profile editing, expanding a sports tableau and list-item
 * callbacks. No state is kept between clicks apart from the three constructor values. If caseId is
 * paired with the wrong target or payload, the error is a ClassCastException when the view is
 * clicked, not when the listener is built.
 */
package app.listeners

import android.content.Context
import android.os.Bundle
import android.transition.TransitionManager
import android.view.View
import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import com.google.android.material.snackbar.Snackbar
import fi.welnevik.R
import org.json.JSONArray
import org.json.JSONObject
import se.tv4.tv4play.domain.model.content.clip.Clip
import se.tv4.tv4play.domain.model.content.page.Page
import se.tv4.tv4play.domain.model.content.page.PagePanelSource
import se.tv4.tv4play.domain.model.content.series.Episode
import se.tv4.tv4play.ui.common.channels.ChannelMoreInfoConfig
import se.tv4.tv4play.ui.common.channels.ChannelSelectedEpgContentFragment
import se.tv4.tv4play.ui.common.contextmenu.ContextMenuConfig
import se.tv4.tv4play.ui.mobile.cdp.CdpLauncher
import se.tv4.tv4play.ui.mobile.cdp.adapter.CdpSeasonSelectorAdapter
import se.tv4.tv4play.ui.mobile.channels.adapters.ChannelTableauAdapter
import se.tv4.tv4play.ui.mobile.contextmenu.ContextMenuFragment
import se.tv4.tv4play.ui.mobile.contextmenu.clipToContextMenuConfig
import se.tv4.tv4play.ui.mobile.contextmenu.episodeToContextMenuConfig
import se.tv4.tv4play.ui.mobile.live.views.LiveChannelCard
import se.tv4.tv4play.ui.mobile.myaccount.settings.AccountSettingsActivity
import se.tv4.tv4play.ui.mobile.player.cliplayer.ClipPlayerFragment
import se.tv4.tv4play.ui.mobile.player.voting.VoteAutomaticOpenSwitchFragment
import se.tv4.tv4play.ui.mobile.profiles.ManageProfilesViewModel
import se.tv4.tv4play.ui.mobile.profiles.fragments.ConfirmDeleteProfileFragment
import se.tv4.tv4play.ui.mobile.profiles.fragments.ManageProfileFragment
import se.tv4.tv4play.ui.mobile.profiles.fragments.SelectAvatarFragment
import se.tv4.tv4play.ui.mobile.search.tabs.SearchTabAdapter
import se.tv4.tv4play.ui.mobile.share.ShareUrlBuilder
import se.tv4.tv4play.ui.mobile.share.showShareDialog
import se.tv4.tv4play.ui.common.sports.model.SportsTableauItem
import se.tv4.tv4play.ui.mobile.sports.adapters.SportsTableauAdapter
import se.tv4.tv4play.ui.mobile.upsell.UpsellMessageFragment
import se.tv4.tv4play.ui.mobile.web.WebViewActivity
import se.tv4.tv4play.ui.tv.categories.PageGridAdapter
import se.tv4.tv4play.ui.tv.lists.episode.model.TV4EpisodeListItem
import se.tv4.tv4playtab.databinding.FragmentConfirmDeleteProfileBinding
import se.tv4.tv4playtab.databinding.FragmentManageProfileBinding
import se.tv4.tv4playtab.databinding.FragmentVoteAutomaticOpenSwitchBinding

/**
 * Shared click listener; [caseId] selects which handler runs with [target] and [payload].
 */
class ClickDispatcher(
    val caseId: Int,
    val target: Any?,
    val payload: Any?
) : View.OnClickListener {

    /**
     * The suppression covers the casts to Function1 in cases 16, 24, 27, 28 and the last branch.
     * Generic arguments are erased, so a lambda expecting another parameter type fails only once
     * it is invoked.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onClick(v: View) {
        // Each branch casts target and payload first, so every case has a fixed pair of types. For
        // example, caseId 10 needs a ChannelSelectedEpgContentFragment target and a
        // ShareOptionConfig payload.
        when (caseId) {
            // Dismisses the Snackbar given as payload, then sets a_4 on the target. The check
            // means later clicks leave it true.
            0 -> {
                val banner = target as a.a.a.a.a.j.a_2
                val bar = payload as Snackbar
                bar.dismiss()
                if (!banner.a_4) {
                    banner.a_4 = true
                }
            }
            // Same steps as case 0, with a target of type b_2.
            1 -> {
                val banner = target as a.a.a.a.a.j.b_2
                val bar = payload as Snackbar
                bar.dismiss()
                if (!banner.a_4) {
                    banner.a_4 = true
                }
            }
            // A new dialog fragment is built on every click. Its arguments bundle stores, under
            // the key "string", the same text that is used as the fragment-manager tag. S0, W0 and
            // N0 are filled from the target and the JSON payload before showing.
            2 -> {
                val detailsHost = target as a.a.a.a.b.f.c_2
                val json = payload as JSONObject

                val detailsFragment = a.a.a.a.b.h.d()
                val bundle = Bundle()
                bundle.putString("string", "OT_IAB_ILLUSTRATION_DETAILS_TAG")
                detailsFragment.arguments = bundle
                detailsFragment.S0 = detailsHost.d
                detailsFragment.W0 = json
                detailsFragment.N0 = detailsHost.k
                // The dialog is shown only when it is not added yet.
                if (!detailsFragment.isAdded) {
                    // The target's l is cast to FragmentActivity to reach its
                    // supportFragmentManager, so that value must be a FragmentActivity or the
                    // click throws.
                    detailsFragment.show((detailsHost.l as FragmentActivity).supportFragmentManager, "OT_IAB_ILLUSTRATION_DETAILS_TAG")
                }
            }
            // Acts as a single-choice group. The checkable stored in g is unchecked, the clicked
            // option's v is checked, and g is updated so the next click unchecks this one. On the
            // first click g is null and the safe call skips the uncheck.
            3 -> {
                val footerRecomposeAction = target as a.a.a.a.b.f.l_2
                val selectedOption = payload as a.a.a.a.b.f.l_2.a_2
                footerRecomposeAction.g?.isChecked = false
                selectedOption.v.isChecked = true
                footerRecomposeAction.g = selectedOption.v
            }
            // Cases 4 to 6 take the same payload type and pass its a to a method on the target: y
            // here and in case 6, z in case 5.
            4 -> {
                val searchFieldState = target as a.a.a.a.b.f.n.a_2
                val seasonAdapter = payload as a.a.a.a.b.a.i_2
                searchFieldState.y(seasonAdapter.a)
            }
            5 -> {
                val content = target as a.a.a.a.b.f.s.a_2
                val seasonAdapter = payload as a.a.a.a.b.a.i_2
                content.z(seasonAdapter.a)
            }
            6 -> {
                val label = target as a.a.a.a.b.f.t.a_2
                val seasonAdapter = payload as a.a.a.a.b.a.i_2
                label.y(seasonAdapter.a)
            }
            7 -> {
                val dialogFragment = target as a.a.a.a.b.h.b_2
                val bannerUIProperty = payload as a.a.a.a.b.e.q_2
                // requireContext throws IllegalStateException if the fragment is not attached when
                // the click arrives.
                a.a.a.a.a.h_2.j(dialogFragment.requireContext(), bannerUIProperty.l.b_3)
            }
            8 -> {
                val searchDialogFragment = target as a.a.a.a.b.h.h_2
                val searchBinding = payload as a.a.a.a.c.f
                // The switch state is read first and is applied to every entry collected below.
                val checked = searchBinding.f.isChecked
                val viewModel = searchDialogFragment.R0()
                // n and o are cleared before the rebuild so entries from an earlier click are not
                // kept.
                viewModel.n.clear()
                viewModel.o.clear()
                val iterator = (a.a.a.a.a.c.u.c(viewModel.r) as Iterable<*>).iterator()
                while (iterator.hasNext()) {
                    val element = iterator.next() as a.a.a.a.b.a.f
                    viewModel.n.add(element.a)
                    val groupId = viewModel.l.c(element.a)
                    if (groupId != null) {
                        // Each non-null groupId is mapped to the list n itself, not a copy.
                        // Example: if r yields items whose a values are "s1" and "s2" and both
                        // give group "G", then n is [s1, s2] and o["G"] is that same list.
                        viewModel.o[groupId] = viewModel.n
                    }
                }
                val sdk = viewModel.d
                // With d null, no consent call is made, but g() below still runs.
                if (sdk != null) {
                    val sdkIds = JSONArray()
                    for (value in viewModel.n) {
                        sdkIds.put(value)
                    }
                    // All collected ids go in one JSONArray call together with the switch state,
                    // e.g. ["s1","s2"] with true.
                    sdk.updateAllSDKConsentStatus(sdkIds, checked)
                }
                viewModel.g()
            }
            9 -> {
                val searchFragment = target as a.a.a.a.b.h.n
                val vendorListBinding = payload as a.a.a.a.c.h_2
                val checked = vendorListBinding.c.isChecked
                val viewModel = searchFragment.U0()
                // When f is set, the value taken from i, which may be null after the String? cast,
                // is passed with the switch state to updateAllVendorsConsentLocal. k() runs
                // whether or not f is null.
                val sdk = viewModel.f
                if (sdk != null) {
                    val currentGroup = a.a.a.a.a.c.u.c(viewModel.i) as String?
                    sdk.updateAllVendorsConsentLocal(currentGroup, checked)
                }
                viewModel.k()
            }
            10 -> {
                val channelSelectedEpgContentFragment = target as ChannelSelectedEpgContentFragment
                val shareOptionConfig = payload as ChannelMoreInfoConfig.OptionsConfig.ShareOptionConfig
                val shareUrlBuilder = ShareUrlBuilder(channelSelectedEpgContentFragment.urlConfig)
                // orEmpty turns a null title into an empty string, so the share dialog still
                // opens. The link is built from the fragment's urlConfig and the option's type and
                // id.
                showShareDialog(channelSelectedEpgContentFragment.requireContext(), shareOptionConfig.title.orEmpty(), shareUrlBuilder.buildShareUrl(shareOptionConfig.type, shareOptionConfig.id))
            }
            11 -> {
                val fragment = target as ChannelSelectedEpgContentFragment
                val playOptionConfig = payload as ChannelMoreInfoConfig.OptionsConfig.PlayOptionConfig
                val playerLauncher = fragment.playerLauncher
                val context = fragment.requireContext()
                // Playback is tagged with a panel source made from the fixed path
                // "/channels/tableau". requireContext throws if the fragment is detached, whereas
                // case 12 checks the context for null.
                val pagePanelSource = PagePanelSource.fromPath("/channels/tableau")
                playerLauncher.launch(
                    context,
                    playOptionConfig.id,
                    pagePanelSource = pagePanelSource
                )
            }
            12 -> {
                val fragment = target as ChannelSelectedEpgContentFragment
                val openCdpOptionConfig = payload as ChannelMoreInfoConfig.OptionsConfig.OpenCdpOptionConfig
                val ctx: Context? = fragment.context
                // With no context, the click does nothing.
                if (ctx != null) {
                    CdpLauncher.launch(ctx, openCdpOptionConfig.id)
                }
            }
            13 -> {
                val fragment = target as ChannelSelectedEpgContentFragment
                val upsellOptionConfig = payload as ChannelMoreInfoConfig.OptionsConfig.UpsellOptionConfig
                val tag = "UpsellMessageFragment"
                // A dialog already registered under this tag in the child fragment manager is
                // reused. A new one is created from the option's alternate text only when none is
                // found.
                var upsellFragment = fragment.childFragmentManager.findFragmentByTag(tag) as UpsellMessageFragment?
                if (upsellFragment == null) {
                    upsellFragment = UpsellMessageFragment.newInstance(
                        upsellOptionConfig.alternateText,
                        upsellOptionConfig.alternateTextParam
                    )
                }
                // show is called only while the dialog is not added, so a tap while it is showing
                // does not add another.
                if (!upsellFragment.isAdded) {
                    upsellFragment.show(fragment.childFragmentManager, tag)
                }
            }
            14 -> {
                val viewHolder = target as CdpSeasonSelectorAdapter.CdpSeasonSelectorViewHolder
                val seasonSelectorItem = payload as CdpSeasonSelectorAdapter.SeasonSelector.SeasonSelectorItem
                // bindingAdapterPosition is RecyclerView.NO_POSITION (-1) when the holder is no
                // longer bound, and that value is passed through unchanged.
                viewHolder.onSeasonSelected(seasonSelectorItem.id, viewHolder.bindingAdapterPosition)
            }
            15 -> {
                val channelTableauItemViewHolder = target as ChannelTableauAdapter.ChannelTableauItemViewHolder
                val tableauItem = payload as ChannelTableauAdapter.ChannelTableauListItem.TableauItem
                // Hands the row's epgItem to the holder's own click handler.
                channelTableauItemViewHolder.onClick(tableauItem.epgItem)
            }
            16 -> {
                val channel = target as LiveChannelCard
                val itemClickListener = payload as Function1<Any?, Any?>

                // A card with no channel, or a channel with a null id, ignores the click.
                // Otherwise the listener receives the id.
                val id = channel.channel?.id
                if (id != null) {
                    itemClickListener.invoke(id)
                }
            }
            17 -> {
                val layout = target as LinearLayout

                val accountSettingsActivity = payload as AccountSettingsActivity
                // The LinearLayout only supplies the context. The URL comes from the activity's
                // urlConfig value.
                val context = layout.context
                WebViewActivity.start(context, accountSettingsActivity.urlConfig.value.updateAccountUrl())
            }
            18 -> {
                val clipPlayerFragment = target as ClipPlayerFragment
                val clip = payload as Clip
                val tag = "ContextMenuFragment"
                // Looks up a context menu already shown under this tag in the child fragment
                // manager.
                val existingMenu = clipPlayerFragment.childFragmentManager.findFragmentByTag(tag) as ContextMenuFragment?
                val contextMenuFragment = existingMenu ?: ContextMenuFragment.newInstance(clipToContextMenuConfig(clip), clipPlayerFragment.clipListViewModel.getPanelSource())
                if (!contextMenuFragment.isAdded) {
                    contextMenuFragment.show(clipPlayerFragment.childFragmentManager, tag)
                }
            }
            19 -> {
                val clipPlayerFragment = target as ClipPlayerFragment
                val episode = payload as Episode
                val tag = "ContextMenuFragment"
                // Same as case 18, except a new menu's config is built from an episode.
                val existingMenu = clipPlayerFragment.childFragmentManager.findFragmentByTag(tag) as ContextMenuFragment?
                val contextMenuFragment = existingMenu ?: ContextMenuFragment.newInstance(
                    episodeToContextMenuConfig(episode),
                    clipPlayerFragment.clipListViewModel.getPanelSource()
                )
                if (!contextMenuFragment.isAdded) {
                    contextMenuFragment.show(clipPlayerFragment.childFragmentManager, tag)
                }
            }
            20 -> {
                val voteAutomaticOpenSwitchFragment = target as VoteAutomaticOpenSwitchFragment
                val binding = payload as FragmentVoteAutomaticOpenSwitchBinding
                val viewModel = voteAutomaticOpenSwitchFragment.viewModel
                // A compound button toggles before its click listener runs, so isChecked is
                // already the new state. It is sent with hideVoting fixed to false.
                val isChecked = binding.automaticOpenSwitch.isChecked
                val hideVoting = false
                viewModel.toggleAutomaticVotingOpen(isChecked, hideVoting)
            }
            21 -> {
                val confirmDeleteProfileFragment = target as ConfirmDeleteProfileFragment
                val fragmentConfirmDeleteProfileBinding = payload as FragmentConfirmDeleteProfileBinding
                // Removal is handed to a static helper on the fragment class together with its
                // binding.
                ConfirmDeleteProfileFragment.handleRemoveClick(confirmDeleteProfileFragment, fragmentConfirmDeleteProfileBinding)
            }
            22 -> {
                // Unlike most cases, the binding is the target and the fragment is the payload.
                val fragmentManageProfileBinding = target as FragmentManageProfileBinding
                val manageProfileFragment = payload as ManageProfileFragment
                // The transition starts before pushUi so that the layout changes caused by the new
                // UI state are animated.
                TransitionManager.beginDelayedTransition(fragmentManageProfileBinding.root)
                manageProfileFragment.viewModel.pushUi(ManageProfilesViewModel.ManageProfilesUi.CONFIRM_REMOVE_PROFILE)
            }
            23 -> {
                val selectAvatarFragment = target as SelectAvatarFragment
                val avatarUrl = payload as String
                // Observers are removed first, so the state update below is not delivered to this
                // fragment's observers.
                selectAvatarFragment.viewModel.state.removeObservers(selectAvatarFragment.viewLifecycleOwner)
                val selectAvatarViewModel = selectAvatarFragment.viewModel
                // copy creates a new state in which only profileInputs.avatarUrl changes.
                // Everything else is carried over from currentState.
                val nextState = selectAvatarViewModel.currentState.copy(
                    profileInputs = selectAvatarViewModel.currentState.profileInputs.copy(avatarUrl = avatarUrl)
                )
                selectAvatarViewModel.uiState.update(nextState)
                // Pops one entry from the view model's UI stack after the new avatar is stored.
                selectAvatarFragment.viewModel.popUiStack(1)
            }
            24 -> {
                val lambda = target as Function1<Any?, Any?>
                val tabViewHolder = payload as SearchTabAdapter.TabViewHolder
                // The lambda receives the tab's adapter position, which can be NO_POSITION (-1)
                // for an unbound holder.
                lambda.invoke(tabViewHolder.bindingAdapterPosition)
            }
            25 -> {
                val sportsTableauAdapter = target as SportsTableauAdapter
                val expandButtonViewHolder = payload as SportsTableauAdapter.ExpandButtonViewHolder
                // The flag is flipped first, and the branch below then matches the new state.
                sportsTableauAdapter.expanded = !sportsTableauAdapter.expanded
                if (sportsTableauAdapter.expanded) {
                    val binding = expandButtonViewHolder.binding
                    binding.button.text = binding.button.context.getString(R.string.epg__hide_earlier)
                    binding.button.setCompoundDrawablesWithIntrinsicBounds(
                        0, 0, R.drawable.ic_chevron_up, 0
                    )
                    // A new list is submitted because ListAdapter skips diffing when it is given
                    // the same list instance.
                    val arrayList = ArrayList<SportsTableauItem>()
                    arrayList.addAll(sportsTableauAdapter.currentList)
                    // Inserts the extra items at insertPosition. Example: currentList [A, B, C]
                    // with insertPosition 1 and extras [X, Y] gives [A, X, Y, B, C].
                    // insertPosition above the list size throws IndexOutOfBoundsException.
                    arrayList.addAll(sportsTableauAdapter.insertPosition, sportsTableauAdapter.extraItems)
                    sportsTableauAdapter.submitList(arrayList)
                } else {
                    val binding = expandButtonViewHolder.binding
                    binding.button.text = binding.button.context.getString(R.string.epg__show_earlier)
                    binding.button.setCompoundDrawablesWithIntrinsicBounds(
                        0, 0, R.drawable.ic_chevron_down, 0
                    )
                    val arrayList = ArrayList<SportsTableauItem>()
                    arrayList.addAll(sportsTableauAdapter.currentList)
                    // removeAll drops every element equal to any extra item, including equal
                    // elements that were already in the list before expanding.
                    arrayList.removeAll(sportsTableauAdapter.extraItems)
                    sportsTableauAdapter.submitList(arrayList)
                }
            }
            26 -> {
                val categoryItemViewHolder = target as PageGridAdapter.CategoryItemViewHolder
                val page = payload as Page
                // Forwards the holder's current position and the bound page to the adapter's
                // listener.
                categoryItemViewHolder.listener.onItemClick(categoryItemViewHolder.bindingAdapterPosition, page)
            }
            27 -> {
                // Cases 27, 28 and the last branch allow a null target, in which case the click is
                // ignored. They differ only in the payload type.
                val itemClick = target as Function1<Any?, Any?>?
                val episodeItem = payload as TV4EpisodeListItem.EpisodeItem
                itemClick?.invoke(episodeItem)
            }
            28 -> {
                val itemClick = target as Function1<Any?, Any?>?
                val upcomingEpisodeItem = payload as TV4EpisodeListItem.UpcomingEpisodeItem
                itemClick?.invoke(upcomingEpisodeItem)
            }
            else -> {
                // This branch receives every caseId outside 0 to 28, so any unlisted id expects an
                // UpcomingUpsellEpisodeItem payload.
                val itemClick = target as Function1<Any?, Any?>?
                val upcomingUpsellEpisodeItem = payload as TV4EpisodeListItem.UpcomingUpsellEpisodeItem
                itemClick?.invoke(upcomingUpsellEpisodeItem)
            }
        }
    }
}
