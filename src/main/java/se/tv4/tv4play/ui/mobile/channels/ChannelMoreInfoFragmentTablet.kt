/*
 * Shows details for one electronic programme guide item of a channel in a dialog, with a close
 * button and, when opened by index, left and right buttons to move between items. onViewCreated
 * builds a config either from an index into the shared tableau view model's selected channel or
 * from a parcelable config in the arguments, then passes it to the child
 * ChannelSelectedEpgContentFragment. refreshConfig repeats the index-based build for whatever
 * epgItemIndex holds at the time, so a caller must change the index first. A page event is tracked
 * only when a config is found.
 */
package se.tv4.tv4play.ui.mobile.channels

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import fi.welnevik.R
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import se.tv4.tv4play.services.tracking.TrackingManager
import se.tv4.tv4play.services.tracking.events.PageEvent
import se.tv4.tv4play.ui.common.channels.ChannelMoreInfoConfig
import se.tv4.tv4play.ui.common.channels.ChannelSelectedEpgContentFragment
import se.tv4.tv4play.ui.common.channels.ChannelsTableauViewModel
import se.tv4.tv4play.ui.common.channels.createChannelMoreInfoConfig
import se.tv4.tv4play.ui.common.widgets.view.hide
import se.tv4.tv4play.ui.common.widgets.view.show
import se.tv4.tv4playtab.databinding.FragmentChannelMoreInfoTabletBinding

class ChannelMoreInfoFragmentTablet : DialogFragment() {
    /**
     * Set in onCreateView and only read through null-safe calls.
     */
    var binding: FragmentChannelMoreInfoTabletBinding? = null
    private val trackingManager by inject<TrackingManager>()

    /**
     * -1 means no index was passed and the dialog shows a config from the arguments instead.
     */
    var epgItemIndex = -1
    /**
     * Only set when opened by index; used to disable the right button at the end of the list.
     */
    var lastEpgItemIndex = -1

    private val tableauViewModel by sharedViewModel<ChannelsTableauViewModel>()

    override fun getTheme(): Int {
        return R.style.TV4PlayTheme_Dialog_ChannelMoreInfo
    }

    // Rebinds the content fragment to the epg item at the current index
    fun refreshConfig() {
        (tableauViewModel.tableauListStateLive.value as ChannelsTableauViewModel.TableauListState).channel?.let {
            // Reads the channel again from the view model on each call and does not change the
            // button enabled states.
            val epg = it.epgItems[epgItemIndex]
            val config = createChannelMoreInfoConfig(
                epgItem = epg,
                context = requireContext(),
                channelId = it.id,
                logoUrl = it.logo?.url,
                tierName = it.upsell?.tierName,
                isLive = it.isLive
            )
            (childFragmentManager.findFragmentById(R.id.content_fragment) as ChannelSelectedEpgContentFragment).bindConfig(config)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val inflated = inflater.inflate(R.layout.fragment_channel_more_info_tablet, container, false)
        val contentView = FragmentChannelMoreInfoTabletBinding.bind(inflated)
        binding = contentView
        return inflated
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Both a missing arguments bundle and a missing key give -1.
        epgItemIndex = arguments?.getInt("se.tv4.tv4play.bundle.ARG_KEY_EPG_ITEM_INDEX", -1) ?: -1
        // if no epg item index is provided from arguments we look for an alternative config
        if (epgItemIndex == -1) {
            // If this config is absent too, the let chain below gets null, so nothing is bound, no
            // click listeners are set and no event is tracked.
            arguments?.getParcelable<ChannelMoreInfoConfig>("se.tv4.tv4play.bundle.ARG_KEY_CONFIG")
        } else {
            (tableauViewModel.tableauListStateLive.value as ChannelsTableauViewModel.TableauListState).channel?.let {
                // For example, a channel with 5 items gives 4.
                lastEpgItemIndex = it.epgItems.size - 1
                val epg = it.epgItems[epgItemIndex]
                createChannelMoreInfoConfig(
                    epgItem = epg,
                    context = requireContext(),
                    channelId = it.id,
                    logoUrl = it.logo?.url,
                    tierName = it.upsell?.tierName,
                    isLive = it.isLive
                )
            }
        }?.let {
            (childFragmentManager.findFragmentById(R.id.content_fragment) as ChannelSelectedEpgContentFragment).bindConfig(it)
            binding?.let { b ->
                b.closeButton.setOnClickListener(ChannelMoreInfoClickListener(this, 0))
                // Without an index there is nothing to step through, so both buttons are hidden.
                if (epgItemIndex == -1) {
                    b.leftButton.hide()
                    b.rightButton.hide()
                } else {
                    b.leftButton.show()
                    // At index 0 the left button is disabled; with 5 items, index 4 disables the
                    // right one.
                    b.leftButton.isEnabled = epgItemIndex != 0
                    // Each listener gets this fragment and a code: 0 for close, 1 for left and 2
                    // for right.
                    b.leftButton.setOnClickListener(ChannelMoreInfoClickListener(this, 1))

                    b.rightButton.show()
                    b.rightButton.isEnabled = epgItemIndex != lastEpgItemIndex
                    b.rightButton.setOnClickListener(ChannelMoreInfoClickListener(this, 2))
                }
            }
            // The overlay title uses the title of the config that was just bound.
            trackingManager.trackOverlayPageEvent(
                PageEvent.OverlayPageEvent(
                    pageName = "/channels/tableau",
                    overlayTitle = "ContextMenu: ${it.texts.title}"
                )
            )
        }
    }

    companion object
}
