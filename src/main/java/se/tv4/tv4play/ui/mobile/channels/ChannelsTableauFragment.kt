/*
 * Builds a channel schedule screen from three lists: a horizontal date strip, a horizontal channel
 * selector and a vertical schedule list, plus an upsell banner. Inflating the view sets the shared
 * toolbar to opaque and stores the binding. onViewCreated then wires adapters, layout managers and
 * margin decorations, observes three view-model LiveData streams, and finally requests the channel
 * picker channels. Adapter events and LiveData updates go to ChannelsTableauObserver instances
 * built with this fragment and a numeric code (0 to 4 here), and the internal members are readable
 * by such classes in the same module.
 */
package se.tv4.tv4play.ui.mobile.channels

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import fi.welnevik.R
import app.ui.listeners.ActionClickListener
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import se.tv4.tv4play.ui.common.channels.ChannelsTableauViewModel
import se.tv4.tv4play.ui.common.decoration.ListItemMarginDecoration
import se.tv4.tv4play.ui.common.player.PlayerLauncher
import se.tv4.tv4play.ui.common.tableau.adapters.DatesAdapter
import se.tv4.tv4play.ui.common.util.device.isTablet
import se.tv4.tv4play.ui.mobile.cdp.adapter.CdpClickHandler
import se.tv4.tv4play.ui.mobile.channels.adapters.ChannelSelectorAdapter
import se.tv4.tv4play.ui.mobile.channels.adapters.ChannelTableauAdapter
import se.tv4.tv4play.ui.mobile.toolbar.ToolbarViewModel
import se.tv4.tv4playtab.databinding.FragmentChannelsTableauBinding
import utils.DimensionResolver

class ChannelsTableauFragment : Fragment() {

    /**
     * Set in onCreateView and null before then, so every view access here goes through safe calls.
     */
    internal var binding: FragmentChannelsTableauBinding? = null

    private lateinit var datesAdapter: DatesAdapter
    private lateinit var channelSelectorAdapter: ChannelSelectorAdapter
    internal lateinit var channelTableauAdapter: ChannelTableauAdapter
    /**
     * Built in onViewCreated with the upsell end padding as its bottom value, but not attached to
     * any list by this class.
     */
    internal var listItemMarginDecoration: ListItemMarginDecoration? = null

    private val toolbarViewModel by sharedViewModel<ToolbarViewModel>()
    internal val viewModel by sharedViewModel<ChannelsTableauViewModel>()
    internal val playerLauncher by inject<PlayerLauncher>()

    /**
     * Row the schedule list scrolls to whenever items are inserted; null falls back to
     * DEFAULT_POSITION.
     */
    internal var scrollPosition: Int? = DEFAULT_POSITION

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The toolbar view model is shared with the host, so this changes the host's toolbar
        // rather than one owned by the fragment.
        toolbarViewModel.setToolbarType(ToolbarViewModel.ToolbarType.OPAQUE)

        return FragmentChannelsTableauBinding.inflate(
            inflater,
            container,
            false
        ).also {
            binding = it
        }.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Date events from this adapter go to the observer with code 3.
        datesAdapter = DatesAdapter(7, resources, ChannelsTableauObserver(this, 3))

        channelSelectorAdapter = ChannelSelectorAdapter(
            CdpClickHandler(
                this,
                3
            )
        ).apply {
            // Each insertion snaps the channel selector back to its first item, so a freshly
            // loaded channel list is shown from the start.
            registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
                override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                    (binding?.channelSelectorRecycler?.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(0, 0)
                }
            })
        }

        channelTableauAdapter = ChannelTableauAdapter(ChannelsTableauObserver(this, 4)).apply {
            registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
                // Puts row scrollPosition 150 px below the list's top edge; for example,
                // scrollPosition 5 places row 5 at that offset, and null uses row 0.
                override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                    (binding?.tableauRecycler?.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(
                        scrollPosition ?: DEFAULT_POSITION,
                        150
                    )
                }
            })
        }

        val upsellBannerListMargin: Int = resources.getDimensionPixelSize(
            R.dimen.channel_tableaus_page_epg_list_end_padding_when_upsell
        )
        // Uses the same argument pattern as the schedule list's bottom padding decoration below,
        // with the upsell padding dimension instead.
        listItemMarginDecoration = ListItemMarginDecoration(false, 0, 0, upsellBannerListMargin)

        val horizontalMargin: Int = resources.getDimensionPixelSize(
            R.dimen.channel_tableaus_channel_selector_horizontal_padding
        )
        // Top and bottom margins both read the page edges dimension, so the two horizontal lists
        // get equal vertical spacing.
        val topMargin: Int = resources.getDimensionPixelSize(R.dimen.channel_tableaus_page_edges_padding)
        val bottomMargin: Int = resources.getDimensionPixelSize(R.dimen.channel_tableaus_page_edges_padding)
        // One instance is added to both the date strip and the channel selector.
        val layoutMarginDecoration = ListItemMarginDecoration(true, horizontalMargin, topMargin, bottomMargin)

        // After setup, the date strip starts scrolled to position 6 with a 150 px offset.
        binding?.datesSelectorRecycler?.apply {
            layoutManager = LinearLayoutManager(
                requireContext(),
                LinearLayoutManager.HORIZONTAL,
                false
            )
            adapter = datesAdapter
            addItemDecoration(layoutMarginDecoration)

            (layoutManager as LinearLayoutManager).scrollToPositionWithOffset(6, 150)
        }

        binding?.channelSelectorRecycler?.apply {
            layoutManager = LinearLayoutManager(
                requireContext(),
                LinearLayoutManager.HORIZONTAL,
                false
            )
            adapter = channelSelectorAdapter
            addItemDecoration(layoutMarginDecoration)
        }

        binding?.tableauRecycler?.apply {
            layoutManager = LinearLayoutManager(
                requireContext(),
                LinearLayoutManager.VERTICAL,
                false
            )
            adapter = channelTableauAdapter

            // Only tablets get the rounded light background behind the schedule list.
            if (context.isTablet()) {
                setBackgroundResource(R.drawable.background_light_with_rounded_corners)
            }

            val bottomPadding = DimensionResolver.resolve(
                this,
                R.dimen.channel_tableaus_page_epg_list_end_padding
            )
            addItemDecoration(ListItemMarginDecoration(false, 0, 0, bottomPadding))
        }

        binding?.channelUpsellBanner?.setOnClickListener(ActionClickListener(this, 12))

        // Tying these observers to viewLifecycleOwner stops delivery when the view is destroyed,
        // even though the fragment itself may live on.
        viewModel.pageLoadingStateLive.liveData.observe(
            viewLifecycleOwner,
            ChannelsTableauObserver(
                this,
                0
            )
        )
        viewModel.tableauListStateLive.liveData.observe(
            viewLifecycleOwner,
            ChannelsTableauObserver(
                this,
                1
            )
        )
        viewModel.channelSelectorStateLive.liveData.observe(
            viewLifecycleOwner,
            ChannelsTableauObserver(
                this,
                2
            )
        )

        // Issued only after all adapters and observers are attached, so the states it produces
        // reach a fully built screen.
        viewModel.fetchChannelPickerChannels()
    }

    companion object {

        /**
         * Index of the first row, used when no scroll position is set.
         */
        private const val DEFAULT_POSITION = 0

        private val TAG: String = ChannelsTableauFragment::class.java.name
    }
}
