/*
 * Routes values from several channel-tableau streams into the fragment's views, and kind picks the
 * handler: 0 drives the loading spinner, 1 the programme list, 2 the channel selector, 3 the
 * selected date, and any other kind the programme detail dialog. Each branch casts its value to
 * the type its stream carries, so a kind paired with the wrong stream throws a ClassCastException.
 * Shared state lives on the fragment and its view model: the list branch writes scrollPosition,
 * and the date branch writes selectedDate before loading. Views are reached through the nullable
 * binding, so a value that arrives while there is no binding changes no view.
 */
package se.tv4.tv4play.ui.mobile.channels

import android.os.Bundle
import androidx.fragment.app.DialogFragment
import java.util.Date
import se.tv4.tv4play.domain.model.content.channel.ChannelType
import se.tv4.tv4play.domain.model.content.channel.EpgItem
import se.tv4.tv4play.domain.model.content.channel.isOnAir
import se.tv4.tv4play.ui.common.channels.ChannelsTableauViewModel.ChannelSelectorState
import se.tv4.tv4play.ui.common.channels.ChannelsTableauViewModel.ChannelTableauPageLoadingState
import se.tv4.tv4play.ui.common.channels.ChannelsTableauViewModel.TableauListState
import se.tv4.tv4play.ui.common.util.device.isTablet
import se.tv4.tv4play.ui.common.widgets.view.setVisible
import se.tv4.tv4play.ui.mobile.channels.adapters.ChannelSelectorAdapter
import se.tv4.tv4play.ui.mobile.channels.adapters.ChannelSelectorAdapter.ChannelSelectorItem
import se.tv4.tv4play.ui.mobile.channels.adapters.ChannelTableauAdapter.ChannelTableauListItem

class ChannelsTableauObserver(
    private val fragment: ChannelsTableauFragment,
    private val kind: Int
) : (Any) -> Unit {

  override fun invoke(value: Any) {
    when (kind) {
      0 -> {
        run { //GridLoadingState
          value as ChannelTableauPageLoadingState

          fragment.binding?.loadingSpinner?.spinnerLayout?.setVisible(
            value.state == ChannelTableauPageLoadingState.Companion.LoadingState.LOADING
          )
        }
      }
      1 -> {
        run { //TableauListState
          value as TableauListState

          // Reset first, so a list with no programme on air scrolls to the top.
          fragment.scrollPosition = 0

          with(value.channel) {
            // A channel with an empty but non-null programme list gets one placeholder row: a
            // virtual channel shows its title and description, any other channel an empty-tableau
            // row. A null list falls through to the else branch, where nothing is submitted.
            if (this != null && epgItems?.isEmpty() == true) {
              if (type == ChannelType.VIRTUAL) {
                mutableListOf<ChannelTableauListItem>().apply {
                  add(ChannelTableauListItem.VirtualChannelItem(title, description))
                }.also { fragment.channelTableauAdapter.submitList(it) }
              } else {
                mutableListOf<ChannelTableauListItem>().apply {
                  add(ChannelTableauListItem.EmptyTableauItem)
                }.also { fragment.channelTableauAdapter.submitList(it) }
              }
            } else {
              // Each programme becomes a row flagged with whether it is on air now.
              val items = this?.epgItems?.map { ChannelTableauListItem.TableauItem(it, it.isOnAir()) }
              items?.forEachIndexed { i, d ->
                if (d is ChannelTableauListItem.TableauItem) {
                  // The last on-air row wins: with rows 0 to 5 and row 3 on air, scrollPosition
                  // ends as 3.
                  if (d.isPlayingNow) {
                    fragment.scrollPosition = i
                  }
                } else {
                  fragment.scrollPosition = 0
                }
              }

              // The margin decoration applies only to a non-null channel that is not live.
              // Removing it before adding it keeps a single instance on the recycler across
              // repeated states.
              fragment.listItemMarginDecoration?.let { d ->
                when (this != null && !isLive) {
                  true -> {
                    with(fragment.binding?.tableauRecycler) {
                      this?.removeItemDecoration(d)
                    }
                    with(fragment.binding?.tableauRecycler) {
                      this?.addItemDecoration(d)
                    }
                  }
                  else -> {
                    with(fragment.binding?.tableauRecycler) {
                      this?.removeItemDecoration(d)
                    }
                  }
                }
              }

              items?.also { fragment.channelTableauAdapter.submitList(it) }
            }

            // The header is shown under the same condition as the margin decoration.
            fragment.binding?.tableauHeaderContainer?.setVisible(this != null && !isLive)
          }
        }
      }
      2 -> {
        run { //SelectorListState
          value as ChannelSelectorState

          // Nothing updates until both the channel list and a selected id exist, and only the
          // channel whose id matches is marked selected.
          value.channels?.let { channels ->
            fragment.viewModel.selectedChannelId?.let { channelIdToSelect ->
              val adapter = fragment.binding?.channelSelectorRecycler?.adapter as ChannelSelectorAdapter
              // A channel without an image gets an empty url.
              channels.map { channel ->
                ChannelSelectorItem.ChannelItem(channel.id, channel.image?.url ?: "", channel.isLive)
                    .also { it.isSelected = channel.id == channelIdToSelect }
              }.also { adapter.submitList(it) }
            }
          }
        }
      }
      3 -> {
        run { //LastUpdated
          value as Date

          // Loading happens only when the date really changes, so a repeat of the same date sends
          // no request. Without a selected channel, the date is still stored.
          if (fragment.viewModel.selectedDate != value) {
            fragment.viewModel.selectedDate = value
            fragment.viewModel.selectedChannelId?.let {
              fragment.viewModel.loadEpgForChannelOnDate(it, value)
            }
          }
        }
      }
      else -> {
        run { //SelectedEpgItem
          value as EpgItem

          (fragment.viewModel.tableauListStateLive.value as TableauListState).channel
              ?.epgItems?.indexOf(value)
              ?.takeIf { it >= 0 }
              ?.also {
                // This runs only if the item is found in the current channel's programme list; its
                // index goes into the arguments so the dialog opens at that programme. Tablets get
                // the tablet dialog and other devices the mobile one, and an instance already
                // registered under the tag is reused.
                val dialogFragment: DialogFragment = when (fragment.requireContext().isTablet()) {
                  true -> {
                    (fragment.childFragmentManager.findFragmentByTag("ChannelSelectedEpgContentFragment")
                        as ChannelMoreInfoFragmentTablet?)
                        ?: ChannelMoreInfoFragmentTablet()
                            .apply {
                              arguments = Bundle().apply {
                                putInt("se.tv4.tv4play.bundle.ARG_KEY_EPG_ITEM_INDEX", it)
                              }
                            }
                  }
                  false -> {
                    (fragment.childFragmentManager.findFragmentByTag("ChannelSelectedEpgContentFragment")
                        as ChannelMoreInfoFragmentMobile?)
                        ?: ChannelMoreInfoFragmentMobile()
                            .apply {
                              arguments = Bundle().apply {
                                putInt("se.tv4.tv4play.bundle.ARG_KEY_EPG_ITEM_INDEX", it)
                              }
                            }
                  }
                }
                // Show is skipped when the dialog is already added, so repeated selections do not
                // attach it twice.
                if (!dialogFragment.isAdded) {
                  dialogFragment.show(fragment.childFragmentManager, "ChannelSelectedEpgContentFragment")
                }
              }
        }
      }
    }
  }
}
