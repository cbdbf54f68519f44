/*
 * Shows a list of channel cards in an overlay and lets the user pick one or close it. The view
 * inflates its own layout and gets a ChannelPanelItemsAdapter from setup, called either directly
 * or by onAttachedToWindow for instances made with the full-screen player constructor. setChannels
 * holds a list until that adapter exists, then shows it. The landscape property switches the list
 * between a horizontal row and a vertical list under the title. It also restyles the current items
 * and resets the spacing decoration.
 */
package se.tv4.tv4play.ui.mobile.player.widgets

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import fi.welnevik.R
import se.tv4.tv4play.domain.model.content.channel.Channel
import se.tv4.tv4play.domain.model.content.playable.PlayableAsset
import se.tv4.tv4play.services.tracking.TrackingManager
import se.tv4.tv4play.services.tracking.content.PanelMetaData
import se.tv4.tv4play.ui.common.decoration.ListItemMarginDecoration
import se.tv4.tv4play.ui.common.widgets.cards.EpgChannelCardStyle
import se.tv4.tv4play.ui.mobile.page.adapter.ChannelPanelItemsAdapter
import se.tv4.tv4play.ui.mobile.page.adapter.ChannelPanelItemsAdapter.ChannelPanelItem.ChannelItem
import se.tv4.tv4play.ui.mobile.player.FullScreenPlayerFragment
import se.tv4.tv4play.ui.mobile.player.PlaybackActionHandler
import se.tv4.tv4playtab.databinding.OverlayPlayerChannelsBinding

class ChannelSelectorView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ConstraintLayout(context, attrs) {

    private lateinit var binding: OverlayPlayerChannelsBinding
    private val layoutManager = LinearLayoutManager(context)

    /**
     * Stays null until setup runs, and setChannels treats null as not yet set up; the setter also
     * hands the adapter to the RecyclerView.
     */
    internal var adapter: ChannelPanelItemsAdapter? = null
        set(value) {
            field = value
            binding.channels.adapter = value
        }

    init {
        // Inflates into this view itself, so bind(this) then finds the layout's children here.
        LayoutInflater.from(context).inflate(R.layout.overlay_player_channels, this)
        binding = OverlayPlayerChannelsBinding.bind(this)

        binding.channels.layoutManager = layoutManager
    }

    /**
     * The initial false does not run the setter, so the layout keeps its XML constraints until
     * landscape is first assigned. Landscape gives a wrap-content row no longer tied below the
     * title; portrait fills the space under the title, which is pinned to the top.
     */
    var landscape: Boolean = false
        set(value) {
            field = value
            if (value) {
                layoutManager.orientation = LinearLayoutManager.HORIZONTAL
                binding.channels.updateLayoutParams<LayoutParams> {
                    height = LayoutParams.WRAP_CONTENT
                    topToBottom = LayoutParams.UNSET
                }
                binding.title.updateLayoutParams<LayoutParams> {
                    topToTop = LayoutParams.UNSET
                }
            } else {
                layoutManager.orientation = LinearLayoutManager.VERTICAL
                binding.channels.updateLayoutParams<LayoutParams> {
                    height = LayoutParams.MATCH_CONSTRAINT_SPREAD
                    topToBottom = binding.title.id
                }
                binding.title.updateLayoutParams<LayoutParams> {
                    topToTop = LayoutParams.PARENT_ID
                }
            }
            val epgChannelCardStyle = if (value) EpgChannelCardStyle.HORIZONTAL_LIST else EpgChannelCardStyle.GRID
            (adapter)?.let { adapter ->
                val newList = adapter.currentList.map {
                    when (it) {
                        is ChannelItem -> ChannelItem(it.channel, epgChannelCardStyle, it.active)
                        else -> it
                    }
                }
                adapter.submitList(newList)
            }
            // Clears every decoration before adding one, so toggling orientation repeatedly does
            // not stack margins.
            while (binding.channels.itemDecorationCount > 0) {
                binding.channels.removeItemDecorationAt(0)
            }
            binding.channels.addItemDecoration(ListItemMarginDecoration(value, resources.getDimensionPixelSize(R.dimen.channel_selector_item_spacing), 0, 0))
        }

    // Set by the full-screen player's constructor and used once the view is attached there.
    private var pendingSetup: Pair<String, () -> Unit>? = null
    private var pendingChannels: List<PlayableAsset>? = null

    /**
     * The full-screen player's selector: it is set up for [trackingPageName] once attached inside
     * the player fragment, and both a chosen channel and the title close it through [onClose].
     */
    constructor(context: Context, trackingPageName: String, onClose: () -> Unit) : this(context, null) {
        pendingSetup = trackingPageName to onClose
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Only constructor-made instances carry pendingSetup; clearing it means detaching and
        // reattaching does not rebuild the adapter.
        val (trackingPageName, onClose) = pendingSetup ?: return
        pendingSetup = null
        // Throws if this view is not inside a FullScreenPlayerFragment.
        val fragment = FragmentManager.findFragment<FullScreenPlayerFragment>(this)
        setup(
            fragment.trackingManager,
            PanelMetaData(trackingPageName, null),
            PlaybackActionHandler(0, fragment, onClose),
            onClose,
        )
        // Shows a list passed to setChannels before the view was attached.
        pendingChannels?.let { setChannels(it) }
    }

    /**
     * Shows [channels], marking the one playing in the player as active. Before setup the list is
     * kept and shown once the view is set up.
     */
    fun setChannels(channels: List<PlayableAsset>) {
        val adapter = adapter
        // Without an adapter only the latest list is kept, replacing any earlier pending one.
        if (adapter == null) {
            pendingChannels = channels
            return
        }
        pendingChannels = null
        val playingChannelId = FragmentManager.findFragment<FullScreenPlayerFragment>(this).playerViewModel.playingChannelId
        val style = if (landscape) EpgChannelCardStyle.HORIZONTAL_LIST else EpgChannelCardStyle.GRID
        adapter.submitList(
            channels.filterIsInstance<Channel>().map { ChannelItem(it, style, it.id == playingChannelId) },
        )
    }

    /**
     * Any orientation other than portrait, including undefined, counts as landscape. The adapter's
     * remaining three callbacks do nothing, and the title becomes the close control.
     */
    fun setup(
        trackingManager: TrackingManager,
        tracking: PanelMetaData,
        onChannelClick: PlaybackActionHandler,
        onClose: () -> Unit
    ) {
        landscape = resources.configuration.orientation != Configuration.ORIENTATION_PORTRAIT
        adapter = ChannelPanelItemsAdapter(
            trackingManager,
            tracking,
            onChannelClick,
            {},
            {},
            {}
        )
        binding.title.run {
            setOnClickListener {
                onClose()
            }
        }
    }
}
