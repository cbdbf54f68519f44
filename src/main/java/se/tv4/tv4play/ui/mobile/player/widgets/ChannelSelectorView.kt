package se.tv4.tv4play.ui.mobile.player.widgets

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.updateLayoutParams
import androidx.recyclerview.widget.LinearLayoutManager
import fi.welnevik.R
import se.tv4.tv4play.services.tracking.TrackingManager
import se.tv4.tv4play.services.tracking.content.PanelMetaData
import se.tv4.tv4play.ui.common.decoration.ListItemMarginDecoration
import se.tv4.tv4play.ui.common.widgets.cards.EpgChannelCardStyle
import se.tv4.tv4play.ui.mobile.page.adapter.ChannelPanelItemsAdapter
import se.tv4.tv4play.ui.mobile.page.adapter.ChannelPanelItemsAdapter.ChannelPanelItem.ChannelItem
import se.tv4.tv4play.ui.mobile.player.PlaybackActionHandler
import se.tv4.tv4playtab.databinding.OverlayPlayerChannelsBinding

class ChannelSelectorView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ConstraintLayout(context, attrs) {

    private lateinit var binding: OverlayPlayerChannelsBinding
    private val layoutManager = LinearLayoutManager(context)

    internal var adapter: ChannelPanelItemsAdapter? = null
        set(value) {
            field = value
            binding.channels.adapter = value
        }

    init {
        LayoutInflater.from(context).inflate(R.layout.overlay_player_channels, this)
        binding = OverlayPlayerChannelsBinding.bind(this)

        binding.channels.layoutManager = layoutManager
    }

    var landscape: Boolean = false
        set(value) {
            field = value
            if (value) {
                layoutManager.orientation = LinearLayoutManager.HORIZONTAL
                // Landscape: a horizontal row that wraps its height, no longer pinned below the
                // title, with the title freed from the top edge.
                binding.channels.updateLayoutParams<LayoutParams> {
                    height = LayoutParams.WRAP_CONTENT
                    topToBottom = LayoutParams.UNSET
                }
                binding.title.updateLayoutParams<LayoutParams> {
                    topToTop = LayoutParams.UNSET
                }
            } else {
                layoutManager.orientation = LinearLayoutManager.VERTICAL
                // Portrait: the list stretches to fill the space between the title and the bottom.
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
            // Clear every existing decoration first, or each orientation change would stack
            // another margin decoration on top of the old ones.
            while (binding.channels.itemDecorationCount > 0) {
                binding.channels.removeItemDecorationAt(0)
            }
            binding.channels.addItemDecoration(ListItemMarginDecoration(value, resources.getDimensionPixelSize(R.dimen.channel_selector_item_spacing), 0, 0))
        }

    fun setup(
        trackingManager: TrackingManager,
        tracking: PanelMetaData,
        onChannelClick: PlaybackActionHandler,
        onClose: () -> Unit
    ) {
        // Any orientation other than portrait, including undefined, is treated as landscape.
        landscape = resources.configuration.orientation != Configuration.ORIENTATION_PORTRAIT
        // Created after landscape is set, so the style rebuild above finds no adapter and does
        // nothing on first setup.
        adapter = ChannelPanelItemsAdapter(
            trackingManager,
            tracking,
            onChannelClick,
            {},
            {},
            {}
        )
        binding.title.run {
            // The title doubles as the close control.
            setOnClickListener {
                onClose()
            }
        }
    }
}
