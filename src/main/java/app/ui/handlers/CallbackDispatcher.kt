/*
 * Packs many unrelated UI and data callbacks into one Function1. The constructor captures an
 * integer kind and two values. invoke switches on kind and casts those values and its receiver to
 * the types that branch needs. The branches cover crash-log keys, Glide request setup, clearing
 * per-panel or in-flight job bookkeeping in view models, click and long-click forwarding, focus
 * handling in TV list view holders, the channel selector list and the profile management screen.
 * The three constructor values are read-only and are the only state the class holds. Callers must
 * pair each kind with values of the types its branch expects, since a mismatch only shows up as a
 * ClassCastException when invoke runs.
 */
package app.ui.handlers

import android.content.Context
import android.content.res.Configuration
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory
import fi.welnevik.R
import kotlinx.coroutines.Job
import se.tv4.tv4play.app.logging.CrashLogger
import se.tv4.tv4play.domain.model.content.channel.Channel
import se.tv4.tv4play.domain.model.content.clip.Clip
import se.tv4.tv4play.domain.model.content.panel.ClipsPanel
import se.tv4.tv4play.domain.model.content.panel.LivePanel
import se.tv4.tv4play.domain.model.content.playable.PlayableAsset
import se.tv4.tv4play.domain.model.content.series.Episode
import se.tv4.tv4play.services.clip.ClipsPageUseCaseImpl
import se.tv4.tv4play.services.image.impl.GlideImageLoader
import se.tv4.tv4play.services.loadmore.util.shouldLoadMore
import se.tv4.tv4play.services.tracking.content.PanelItemMetaData
import se.tv4.tv4play.services.util.RequestState
import se.tv4.tv4play.ui.common.channels.ChannelsTableauViewModel
import se.tv4.tv4play.ui.common.dialogs.ErrorDialog
import se.tv4.tv4play.ui.common.widgets.cards.EpgChannelCardStyle
import se.tv4.tv4play.ui.mobile.cdp.viewmodel.CdpViewModel
import se.tv4.tv4play.ui.mobile.live.adapters.holders.LiveChannelViewHolder
import se.tv4.tv4play.ui.mobile.live.adapters.holders.LivePlayableViewHolder
import se.tv4.tv4play.ui.mobile.live.views.LivePanelRecycler
import se.tv4.tv4play.ui.mobile.page.MobileContentPageViewModel
import se.tv4.tv4play.ui.mobile.page.adapter.ChannelPanelItemsAdapter
import se.tv4.tv4play.ui.mobile.player.createEpisodeListView
import se.tv4.tv4play.ui.mobile.player.FullScreenPlayerFragment
import se.tv4.tv4play.ui.mobile.player.endscreen.ItemClickListener
import se.tv4.tv4play.ui.mobile.player.widgets.ChannelSelectorView
import se.tv4.tv4play.ui.mobile.profiles.ManageProfilesActionHandler
import se.tv4.tv4play.ui.mobile.profiles.ManageProfilesActivity
import se.tv4.tv4play.ui.mobile.profiles.ManageProfilesViewModel
import se.tv4.tv4play.ui.mobile.profiles.fragments.ConfirmDeleteProfileFragment
import se.tv4.tv4play.ui.mobile.profiles.fragments.ManageProfileFragment
import se.tv4.tv4play.ui.mobile.profiles.fragments.SelectAvatarFragment
import se.tv4.tv4play.ui.mobile.profiles.fragments.SelectProfileFragment
import se.tv4.tv4play.ui.mobile.search.SearchViewModel
import se.tv4.tv4play.ui.tv.allprograms.AllProgramsViewModel
import se.tv4.tv4play.ui.tv.cdp.CdpClipsViewModel
import se.tv4.tv4play.ui.tv.contextmenu.episodeContextMenuConfig
import se.tv4.tv4play.ui.tv.lists.clip.TV4ClipViewHolder
import se.tv4.tv4play.ui.tv.lists.clip.model.TV4ClipListItem
import se.tv4.tv4play.ui.tv.lists.episode.TV4EpisodeAdapter
import se.tv4.tv4play.ui.tv.lists.program.TV4ProgramViewHolder
import se.tv4.tv4play.ui.tv.lists.program.model.TV4ProgramListItem
import se.tv4.tv4play.ui.tv.lists.sportevent.TV4SportEventViewHolder
import se.tv4.tv4play.ui.tv.lists.sportevent.model.TV4SportEventListItem
import se.tv4.tv4play.ui.tv.page.TVContentPageViewModel
import se.tv4.tv4play.ui.tv.page.adapters.ChannelEpgPanelAdapter
import se.tv4.tv4play.ui.tv.page.adapters.ChannelPanelAdapter
import se.tv4.tv4play.ui.tv.page.adapters.EpisodesPanelAdapter
import se.tv4.tv4play.ui.tv.page.adapters.LivePanelAdapter
import timber.log.Timber
import tracking.ClickEventTracker

/**
 * kind picks the branch in invoke, and target and argument are the two captured values that branch
 * casts to its own types. Any kind other than 0 to 28 falls to the last branch, which treats the
 * pair as a live-panel playable view holder and a playable asset.
 */
class CallbackDispatcher(val kind: Int, val target: Any?, val argument: Any?) : Function1<Any?, Any?> {
    /**
     * Takes argument first and kind second, and only accepts a String (or null) target. It reorders them
     * into the primary constructor.
     */
    constructor(argument: Any?, kind: Int, target: String?) : this(kind, target, argument)

    /**
     * Every branch casts receiver, target and argument without checking first. A dispatcher built
     * with values that do not fit its kind, or invoked with the wrong receiver, fails at the first
     * cast that does not match. Only kind 11 returns a value of its own; all other branches fall
     * through to return Unit.
     */
    override fun invoke(receiver: Any?): Any? {
        when (kind) {
            0 -> {
                // Kind 0 copies the captured key and value into the crash logger passed as
                // receiver, so the logger must be the receiver and not a captured value.
                val key = target as String
                val value = argument as String
                receiver as CrashLogger
                receiver.setCustomKey(key, value)
            }
            1 -> {
                // Kinds 1, 5, 9, 17 and 22 share one shape: remove the captured panel id from a
                // per-panel collection on the captured owner. Here it is the use case's panelJobs.
                val useCase = argument as ClipsPageUseCaseImpl
                val panelId = target as String
                useCase.panelJobs.remove(panelId)
            }
            2 -> {
                // Kind 2 sets the receiver drawable as the placeholder before handing the builder
                // to the captured function. Whatever that function does with the builder therefore
                // already has the placeholder in place.
                val requestBuilder = target as RequestBuilder<Drawable>
                val response = argument as Function1<Any?, Any?>
                receiver as BitmapDrawable
                requestBuilder.placeholder(receiver)
                response.invoke(requestBuilder)
            }
            3 -> {
                // Kind 3 finishes configuring the receiver request and starts it. The loader's
                // placeholder resource doubles as the error image, and a 300 ms cross-fade is
                // applied. into() comes last because Glide starts the load at that call, so
                // options set after it would not affect this load.
                val imageLoader = target as GlideImageLoader
                val targetImageView = argument as ImageView
                receiver as RequestBuilder<Drawable>
                receiver.error(imageLoader.placeholderResId)
                val factory = DrawableCrossFadeFactory.Builder(300).build()
                val transitionOptions = DrawableTransitionOptions()
                transitionOptions.transition(factory)
                receiver.transition(transitionOptions)
                receiver.into(targetImageView)
            }
            4 -> {
                val viewModel = target as ChannelsTableauViewModel
                val onComplete = argument as Function0<Unit>
                // The job is cleared before onComplete runs, so the callback already sees no
                // picker job recorded on the view model.
                viewModel.pickerLoadJob = null
                onComplete.invoke()
            }
            5 -> {
                val viewModel = argument as CdpViewModel
                val panelId = target as String
                viewModel.pendingPanels.remove(panelId)
            }
            6 -> {
                // Kinds 6 and 7 differ only in the holder type. A click is tracked only when
                // metadata is present and yields a non-null event. The holder's item click
                // callback runs either way, after any tracking.
                val metaData = target as PanelItemMetaData?
                val holder = argument as LiveChannelViewHolder
                val asset = receiver as PlayableAsset
                val event = metaData?.toClickEvent()
                if (event != null) {
                    ClickEventTracker.trackClick(holder.trackingManager, event, "clickEvent", event)
                }
                holder.onItemClick.invoke(asset)
            }
            7 -> {
                val metaData = target as PanelItemMetaData?
                val holder = argument as LivePlayableViewHolder
                val asset = receiver as PlayableAsset
                val event = metaData?.toClickEvent()
                if (event != null) {
                    ClickEventTracker.trackClick(holder.trackingManager, event, "clickEvent", event)
                }
                holder.onItemClick.invoke(asset)
            }
            8 -> {
                // When the asset is not among the panel's items, indexOf yields -1, and that value
                // is passed to onItemClick unchanged.
                val recycler = target as LivePanelRecycler
                val panel = argument as LivePanel
                val asset = receiver as PlayableAsset
                // The position is the asset's place among the panel's items.
                recycler.onItemClick.invoke(panel, asset, panel.content.items.indexOf(asset))
            }
            9 -> {
                // Kind 9 drops the panel id from the mobile page view model's cache.
                val viewModel = argument as MobileContentPageViewModel
                val panelId = target as String
                viewModel.cache.remove(panelId)
            }
            10 -> {
                // Kind 10 calls the close callback first and only then reports the chosen episode,
                // so the selection handler always runs after the close.
                val onClose = target as Function0<Unit>
                val onEpisodeSelected = argument as Function1<Episode, Unit>
                receiver as Episode
                onClose.invoke()
                onEpisodeSelected.invoke(receiver)
            }
            // Kind 11 is the only branch with a result. The view built from the episodes adapter,
            // the focus requester and the receiver context is returned instead of Unit.
            11 -> return createEpisodeListView(target as EpisodesPanelAdapter, argument as FocusRequester, receiver as Context)
            12 -> {
                val fragment = target as FullScreenPlayerFragment
                val channels = argument as MutableState<*>
                receiver as ChannelSelectorView
                // Kind 12 rebuilds the channel selector's list from the captured state. A null
                // playing id is replaced before the comparison below. For example, with channels
                // a, b and c and b playing, only the second item is marked as playing.
                val playingChannelId = fragment.playerViewModel.playingChannelId ?: ""
                Timber.Forest.d("playing channel: $playingChannelId")
                // The state's value is cast unchecked to List<Channel>. A value that is not a list
                // fails here, while the element type is only checked when each channel is read in
                // the loop.
                val channelList = channels.value as List<Channel>
                // Portrait gets the grid; landscape and undefined orientations get the horizontal
                // list.
                val cardStyle = if (receiver.resources.configuration.orientation != Configuration.ORIENTATION_PORTRAIT) {
                    EpgChannelCardStyle.HORIZONTAL_LIST
                } else {
                    EpgChannelCardStyle.GRID
                }
                // One ChannelItem is built per channel, in list order, and all share the same card
                // style. An empty channel list produces an empty list to submit.
                var destination = ArrayList<ChannelPanelItemsAdapter.ChannelPanelItem>(channelList.size)
                val iterator = channelList.iterator()
                while (iterator.hasNext()) {
                    val channel = iterator.next()
                    val channelItem = ChannelPanelItemsAdapter.ChannelPanelItem.ChannelItem(channel, cardStyle, channel.id == playingChannelId)
                    destination.add(channelItem)
                }
                // When the selector has no adapter, the built list is discarded and nothing is
                // submitted.
                val adapter = receiver.adapter
                if (adapter != null) {
                    val commitCallback = kotlinx.coroutines.rx2.FocusRequestRunnable(receiver, 6)
                    adapter.submitList(destination, commitCallback)
                }
            }
            13 -> {
                // Kind 13 uses the clicked view only for its type check and reports the captured
                // clip to the listener.
                val listener = target as ItemClickListener
                val clip = argument as Clip
                receiver as View
                listener.onClipClick(clip)
            }
            14 -> {
                val activity = argument as ManageProfilesActivity
                // Kind 14 drives the profile screen from its state. With no current UI, the
                // activity finishes. Otherwise a failed settings request shows the error dialog
                // and takes precedence over any UI value. Otherwise each listed UI value sets a
                // title and shows its fragment. Only SELECT_PROFILE_TO_USE uses the captured
                // title, which may be null, and a UI value not listed changes nothing.
                val title = target as String?
                receiver as ManageProfilesViewModel.ManageProfilesState
                val currentUi = receiver.currentUi
                if (currentUi == null) {
                    activity.finish()
                } else {
                    val result = receiver.profileSettingsRequest
                    if (result is RequestState.Failure) {
                        ErrorDialog.show(
                            activity, ManageProfilesActionHandler(activity, 0),
                            ManageProfilesActionHandler(activity, 1)
                        )
                    } else if (currentUi == ManageProfilesViewModel.ManageProfilesUi.SELECT_PROFILE_TO_USE) {
                        activity.binding.title.setText(title)
                        activity.showFragment(SelectProfileFragment())
                    } else if (currentUi == ManageProfilesViewModel.ManageProfilesUi.SELECT_PROFILE_TO_EDIT) {
                        activity.binding.title.setText(activity.getString(R.string.profiles__edit_profiles))
                        activity.showFragment(SelectProfileFragment())
                    } else if (currentUi == ManageProfilesViewModel.ManageProfilesUi.ADD_PROFILE) {
                        activity.binding.title.setText(activity.getString(R.string.profiles__new_profile))
                        activity.showFragment(ManageProfileFragment())
                    } else if (currentUi == ManageProfilesViewModel.ManageProfilesUi.EDIT_PROFILE) {
                        activity.binding.title.setText(activity.getString(R.string.profiles__edit_profile))
                        activity.showFragment(ManageProfileFragment())
                    } else if (currentUi == ManageProfilesViewModel.ManageProfilesUi.CONFIRM_REMOVE_PROFILE) {
                        activity.binding.title.setText(activity.getString(R.string.profiles__delete_profile))
                        activity.showFragment(ConfirmDeleteProfileFragment())
                    } else if (currentUi == ManageProfilesViewModel.ManageProfilesUi.SELECT_AVATAR) {
                        activity.binding.title.setText(activity.getString(R.string.profiles__select_avatar_title))
                        activity.showFragment(SelectAvatarFragment())
                    }
                }
            }
            15 -> {
                val viewModel = target as SearchViewModel
                val job = argument as Job
                // Kinds 15 and 16 clear the stored job only when it is the same job this
                // dispatcher captured. An older job that finishes late therefore cannot clear a
                // newer job that has already replaced it.
                if (viewModel.searchJob == job) {
                    viewModel.searchJob = null
                }
            }
            16 -> {
                val viewModel = target as AllProgramsViewModel
                val job = argument as Job
                if (viewModel.fetchJob == job) {
                    viewModel.fetchJob = null
                }
            }
            17 -> {
                // Kind 17 removes the panel by its id from the set of panels still loading.
                val viewModel = target as CdpClipsViewModel
                val panel = argument as ClipsPanel
                viewModel.loadingPanels.remove(panel.id)
            }
            18 -> {
                // Kinds 18, 20 and 21 act only when the receiver is true, i.e. focus was gained;
                // losing focus does nothing. The holder's focus callback gets the absolute adapter
                // position first, and then the item's own callback runs. Either callback may be
                // null and is then skipped.
                val holder = target as TV4ClipViewHolder
                val item = argument as TV4ClipListItem
                receiver as Boolean
                if (receiver) {
                    val onItemFocus = holder.onFocusChange
                    if (onItemFocus != null) {
                        val absoluteAdapterPosition = holder.absoluteAdapterPosition
                        onItemFocus.invoke(absoluteAdapterPosition)
                    }
                    val onRemoveProgress = item.onRemove
                    if (onRemoveProgress != null) {
                        onRemoveProgress.invoke()
                    }
                }
            }
            19 -> {
                // Kind 19, on gaining focus, stores the focused holder's binding position as the
                // adapter's firstEpisodeIndex. It then passes that index, a threshold of 3 and the
                // current list to shouldLoadMore, and runs onRetryClick, if set, only on a true
                // result. The cast to EpisodeViewHolder happens only on focus gain, so losing
                // focus never checks the holder type.
                val viewHolder = target as RecyclerView.ViewHolder
                val adapter = argument as TV4EpisodeAdapter
                receiver as Boolean
                if (receiver) {
                    val episodeHolder = viewHolder as TV4EpisodeAdapter.EpisodeViewHolder
                    adapter.firstEpisodeIndex = episodeHolder.bindingAdapterPosition
                    val index = adapter.firstEpisodeIndex
                    val items = adapter.currentList
                    val threshold = 3
                    if (shouldLoadMore(index, threshold, items)) {
                        val onRetryClick = adapter.onRetryClick
                        if (onRetryClick != null) {
                            onRetryClick.invoke()
                        }
                    }
                }
            }
            20 -> {
                val holder = target as TV4ProgramViewHolder
                val item = argument as TV4ProgramListItem
                receiver as Boolean
                if (receiver) {
                    val onItemFocus = holder.onItemFocus
                    if (onItemFocus != null) {
                        val absoluteAdapterPosition = holder.absoluteAdapterPosition
                        onItemFocus.invoke(absoluteAdapterPosition)
                    }
                    val onClick = item.onClick
                    if (onClick != null) {
                        onClick.invoke()
                    }
                }
            }
            21 -> {
                val holder = target as TV4SportEventViewHolder
                val item = argument as TV4SportEventListItem
                receiver as Boolean
                if (receiver) {
                    val onItemFocus = holder.onItemFocus
                    if (onItemFocus != null) {
                        val absoluteAdapterPosition = holder.absoluteAdapterPosition
                        onItemFocus.invoke(absoluteAdapterPosition)
                    }
                    val onClick = item.onClick
                    if (onClick != null) {
                        onClick.invoke()
                    }
                }
            }
            22 -> {
                // Kind 22 drops the panel id from the TV page view model's panelMetaCache.
                val viewModel = argument as TVContentPageViewModel
                val panelId = target as String
                viewModel.panelMetaCache.remove(panelId)
            }
            23 -> {
                // Kinds 23 and 24 act only on focus gain and report the binding position before
                // the focused channel. bindingAdapterPosition is RecyclerView.NO_POSITION when the
                // holder is no longer bound, and that value is passed on as is.
                val holder = target as ChannelEpgPanelAdapter.ChannelStandardAssetViewHolder
                val item = argument as Channel
                receiver as Boolean
                if (receiver) {
                    val bindingAdapterPosition = holder.bindingAdapterPosition
                    holder.onViewHolderFocused.invoke(bindingAdapterPosition)
                    holder.onChannelAssetFocused.invoke(item)
                }
            }
            24 -> {
                val holder = target as ChannelEpgPanelAdapter.ChannelVirtualAssetViewHolder
                val item = argument as Channel
                receiver as Boolean
                if (receiver) {
                    val bindingAdapterPosition = holder.bindingAdapterPosition
                    holder.onViewHolderFocused.invoke(bindingAdapterPosition)
                    holder.onChannelAssetFocused.invoke(item)
                }
            }
            25 -> {
                // Kinds 25 and 26 reverse that order: the focused channel is reported first, then
                // the binding position.
                val holder = target as ChannelPanelAdapter.ChannelStandardAssetViewHolder
                val item = argument as Channel
                receiver as Boolean
                if (receiver) {
                    holder.onChannelAssetFocused.invoke(item)
                    val bindingAdapterPosition = holder.bindingAdapterPosition
                    holder.onViewHolderFocused.invoke(bindingAdapterPosition)
                }
            }
            26 -> {
                val holder = target as ChannelPanelAdapter.ChannelVirtualAssetViewHolder
                val item = argument as Channel
                receiver as Boolean
                if (receiver) {
                    holder.onChannelAssetFocused.invoke(item)
                    val bindingAdapterPosition = holder.bindingAdapterPosition
                    holder.onViewHolderFocused.invoke(bindingAdapterPosition)
                }
            }
            27 -> {
                val holder = target as EpisodesPanelAdapter.EpisodeViewHolder
                val item = argument as Episode
                // The view is only type-checked. The long-click callback gets the bound episode,
                // and the context menu is built from it.
                receiver as View
                holder.onEpisodeLongClicked.invoke(item)
            }
            28 -> {
                // Kind 28 and the fallback branch tie playback to focus. Gaining focus starts a
                // new playback for the bound item and then reports the holder and the item, in
                // that order. Losing focus releases the player.
                val holder = target as LivePanelAdapter.LiveChannelViewHolder
                val item = argument as Channel
                receiver as Boolean
                if (receiver) {
                    holder.setupAndStartNewPlayback(item)
                    holder.onViewHolderFocused.invoke(holder)
                    holder.onAssetFocused.invoke(item)
                } else {
                    holder.releasePlayer()
                }
            }
            else -> {
                // Every kind outside 0 to 28 lands here, negative values included. A wrong kind
                // therefore surfaces as a cast failure rather than doing nothing.
                val holder = target as LivePanelAdapter.LivePlayableViewHolder
                val item = argument as PlayableAsset
                receiver as Boolean
                if (receiver) {
                    holder.setupAndStartNewPlayback(item)
                    holder.onViewHolderFocused.invoke(holder)
                    holder.onAssetFocused.invoke(item)
                } else {
                    holder.releasePlayer()
                }
            }
        }
        // Every branch except kind 11 ends here, so callers of those kinds always get Unit back.
        return Unit
    }
}
