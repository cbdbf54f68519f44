/*
 * Shows a channel panel as a RecyclerView carousel of channel cards plus a load-more cell. Each
 * entry is wrapped in a sealed ChannelPanelItem whose type id doubles as the view type:
 * onCreateViewHolder picks a holder class by that id, and onBindViewHolder casts the item back to
 * the matching subclass. Binding gives each channel card tracking metadata for impressions, click
 * and focus listeners, and either the first EPG program or no program text. bindPanel should run
 * before holders are created, because each holder captures the carouselItemCallback value current
 * at creation; holders made earlier keep the no-op lambda.
 */
package se.tv4.tv4play.ui.tv.page.adapters

import android.view.ViewGroup
import android.view.LayoutInflater
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import se.tv4.tv4play.domain.model.content.channel.Channel
import se.tv4.tv4play.domain.model.content.channel.ChannelType
import se.tv4.tv4play.domain.model.content.panel.ChannelPanel
import se.tv4.tv4play.services.tracking.content.AssetMetaData
import se.tv4.tv4play.services.tracking.content.PanelMetaData
import se.tv4.tv4play.services.tracking.content.createAssetMetaData
import se.tv4.tv4play.services.tracking.events.ImpressionEvent
import se.tv4.tv4play.services.tracking.impression.ImpressionProvider
import se.tv4.tv4play.ui.common.widgets.cards.ChannelCardBackgroundStyle
import se.tv4.tv4play.ui.common.widgets.cards.Tv4BasicChannelCard
import se.tv4.tv4play.ui.tv.page.CarouselItemCallback
import se.tv4.tv4playtab.databinding.CellTvCategoryPanelLoadingBinding

/**
 * panelId is only forwarded to the base adapter. The shared callback from the companion drives
 * list diffing.
 */
class ChannelPanelAdapter(
    panelId: String,
    val panelMetaData: PanelMetaData,
    val onChannelAssetClicked: (Channel) -> Unit,
    val onChannelAssetFocused: (Channel) -> Unit,
    val onLoadMore: (Any?) -> Unit,
) : CategoryPageAdapter<ChannelPanelAdapter.ChannelPanelItem, RecyclerView.ViewHolder>(
    panelId,
    panelMetaData,
    callback
) {
    enum class ChannelPanelItemType(val id: Int) {
        CHANNEL_STANDARD_ASSET(0),
        CHANNEL_VIRTUAL_ASSET(1),
        UPGRADE_PACKAGE_CTA(2),
        LOAD_MORE(3)
    }

    /**
     * The type passed to the superclass fixes each subclass's view type, so getItemViewType needs
     * no when over subclasses.
     */
    sealed class ChannelPanelItem(val type: ChannelPanelItemType) {
        data class ChannelStandardAssetItem(
            val channel: Channel,
            val backgroundStyle: ChannelCardBackgroundStyle
        ) : ChannelPanelItem(ChannelPanelItemType.CHANNEL_STANDARD_ASSET)

        data class ChannelVirtualAssetItem(
            val channel: Channel,
            val backgroundStyle: ChannelCardBackgroundStyle
        ) : ChannelPanelItem(ChannelPanelItemType.CHANNEL_VIRTUAL_ASSET)

        object UpgradePackageCtaItem : ChannelPanelItem(ChannelPanelItemType.UPGRADE_PACKAGE_CTA)

        data class LoadMoreItem(val panel: ChannelPanel) : ChannelPanelItem(ChannelPanelItemType.LOAD_MORE)

        companion object {
            /**
             * Only ChannelType.VIRTUAL gives a virtual item; every other type, present or future,
             * falls back to the standard item. For example, a channel of type VIRTUAL becomes
             * ChannelVirtualAssetItem(channel, background).
             */
            fun fromChannel(
               channel: Channel,
               background: ChannelCardBackgroundStyle,
            ): ChannelPanelItem {
                return when (channel.type) {
                    ChannelType.VIRTUAL -> ChannelVirtualAssetItem(channel, background)
                    else -> ChannelStandardAssetItem(channel, background)
                }
            }
        }
    }

    /**
     * Starts as a no-op so holders created before bindPanel can be focused without failing.
     */
    private var carouselItemCallback: (Int) -> Unit = { }

    override fun bindPanel(carousel: (Int) -> Unit) {
        carouselItemCallback = carousel
    }

    /**
     * For example, a ChannelVirtualAssetItem returns 1, which onCreateViewHolder maps to
     * ChannelVirtualAssetViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
        return getItem(position).type.id
    }

    class ChannelStandardAssetViewHolder(
        val card: Tv4BasicChannelCard,
        val panelMetaData: PanelMetaData,
        val onViewHolderFocused: (Int) -> Unit,
        val onChannelAssetClicked: (Channel) -> Unit,
        val onChannelAssetFocused: (Channel) -> Unit
    ) : RecyclerView.ViewHolder(card.bindingRoot), ImpressionProvider {
        companion object {
            const val ID = 0
        }

        /**
         * Set on every bind, so a recycled holder reports the item it currently shows.
         * getImpressions throws if it is called before the first bind.
         */
        lateinit var trackingData: AssetMetaData

        /**
         * Returns two events, the panel's impression first and then the asset's, both taken from
         * the same AssetMetaData.
         */
        override fun getImpressions(): List<ImpressionEvent> {
            return listOf(
                trackingData.panelMetaData.toImpressionEvent(),
                trackingData.toImpressionEvent()
            )
        }
    }

    class ChannelVirtualAssetViewHolder(
        val card: Tv4BasicChannelCard,
        val panelMetaData: PanelMetaData,
        val onViewHolderFocused: (Int) -> Unit,
        val onChannelAssetClicked: (Channel) -> Unit,
        val onChannelAssetFocused: (Channel) -> Unit
    ) : RecyclerView.ViewHolder(card.bindingRoot), ImpressionProvider {
        companion object {
            const val ID = 0
        }

        /**
         * Set on every bind, like the standard holder's field, so getImpressions must not run
         * before the first bind.
         */
        lateinit var trackingData: AssetMetaData

        override fun getImpressions(): List<ImpressionEvent> {
            return listOf(
                trackingData.panelMetaData.toImpressionEvent(),
                trackingData.toImpressionEvent()
            )
        }
    }

    /**
     * The carousel callback is read here, once per holder, not at bind time.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
        ChannelPanelItemType.CHANNEL_STANDARD_ASSET.id -> {
            ChannelStandardAssetViewHolder(
                card = Tv4BasicChannelCard(parent.context, attachToRoot = false),
                panelMetaData = panelMetaData,
                onViewHolderFocused = carouselItemCallback,
                onChannelAssetClicked = onChannelAssetClicked,
                onChannelAssetFocused = onChannelAssetFocused
            )
        }
        ChannelPanelItemType.CHANNEL_VIRTUAL_ASSET.id -> {
            ChannelVirtualAssetViewHolder(
                card = Tv4BasicChannelCard(parent.context, attachToRoot = false),
                panelMetaData = panelMetaData,
                onViewHolderFocused = carouselItemCallback,
                onChannelAssetClicked = onChannelAssetClicked,
                onChannelAssetFocused = onChannelAssetFocused
            )
        }
        ChannelPanelItemType.LOAD_MORE.id -> LoadMoreViewHolder(
            binding = CellTvCategoryPanelLoadingBinding.inflate(LayoutInflater.from(parent.context), parent),
            onLoadMore = onLoadMore
        )
        else -> throw IllegalArgumentException("Unknown viewType: $viewType")
    }

    /**
     * The casts hold because each holder was created from the type id of the item at that
     * position. A holder of any other class is left unbound.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when(holder) {
            is ChannelStandardAssetViewHolder -> {
                val item = getItem(position) as ChannelPanelItem.ChannelStandardAssetItem
                bindChannelStandardAsset(
                    holder = holder,
                    channel = item.channel,
                    background = item.backgroundStyle
                )
            }
            is ChannelVirtualAssetViewHolder -> {
                val item = getItem(position) as ChannelPanelItem.ChannelVirtualAssetItem
                bindChannelVirtualAsset(
                    holder = holder,
                    channel = item.channel,
                    background = item.backgroundStyle
                )
            }
            is LoadMoreViewHolder -> {
                val item = getItem(position) as ChannelPanelItem.LoadMoreItem
                // Passes the panel's id, not the item, to the holder.
                holder.loadMore(item.panel.id)
            }
        }
    }

    private fun bindChannelStandardAsset(
        holder: ChannelStandardAssetViewHolder,
        channel: Channel,
        background: ChannelCardBackgroundStyle
    ) = holder.run {
        // The second argument is null for every channel bound here.
        val assetMetaData = holder.panelMetaData.createAssetMetaData(channel, null)
        // Replaces the metadata of any item this holder showed before recycling.
        holder.trackingData = assetMetaData
        // An empty EPG list gives null, so the card receives null title, start and end.
        val program = channel.epgItems.firstOrNull()

        // Listeners are reassigned on each bind so a recycled card never calls back with its
        // previous channel.
        card.onCardClicked = { onChannelAssetClicked(channel) }
        card.onCardFocusChange = { isFocused ->
            if (isFocused) {
                // bindingAdapterPosition is read when focus arrives, not at bind time, so it
                // reflects moves made since binding.
                onViewHolderFocused(bindingAdapterPosition)
                onChannelAssetFocused(channel)
            }
        }
        card.bindChannel(
            logoImageUrl = channel.logo?.url,
            backgroundStyle = background,
            currentTitle = program?.title,
            currentStart = program?.start,
            currentEnd = program?.end,
        )
    }

    private fun bindChannelVirtualAsset(
        holder: ChannelVirtualAssetViewHolder,
        channel: Channel,
        background: ChannelCardBackgroundStyle
    ) = holder.run {
        // The metadata is built the same way as for standard channels, so both holders produce the
        // same impression shape.
        val assetMetaData = holder.panelMetaData.createAssetMetaData(channel, null)
        holder.trackingData = assetMetaData

        card.onCardClicked = { onChannelAssetClicked(channel) }
        card.onCardFocusChange = { isFocused ->
            if (isFocused) {
                onViewHolderFocused(bindingAdapterPosition)
                onChannelAssetFocused(channel)
            }
        }
        // Virtual channels show only a logo and background here; their EPG items are never read.
        card.bindChannel(
            logoImageUrl = channel.logo?.url,
            backgroundStyle = background,
            currentTitle = null,
            currentStart = null,
            currentEnd = null,
        )
    }

    companion object {
        val callback: DiffUtil.ItemCallback<ChannelPanelItem> = object : DiffUtil.ItemCallback<ChannelPanelItem>() {
            // Contents are never treated as equal, so matching items are always rebound
            override fun areContentsTheSame(oldItem: ChannelPanelItem, newItem: ChannelPanelItem): Boolean = false

            // Items match only within the same subclass and by channel id. A channel whose type
            // changes between VIRTUAL and another type is treated as a removal plus an insertion.
            // A LoadMoreItem never matches, so it is replaced on each update.
            override fun areItemsTheSame(oldItem: ChannelPanelItem, newItem: ChannelPanelItem): Boolean {
                return when {
                    oldItem is ChannelPanelItem.ChannelStandardAssetItem && newItem is ChannelPanelItem.ChannelStandardAssetItem -> {
                        oldItem.channel.id == newItem.channel.id
                    }
                    oldItem is ChannelPanelItem.ChannelVirtualAssetItem && newItem is ChannelPanelItem.ChannelVirtualAssetItem -> {
                        oldItem.channel.id == newItem.channel.id
                    }
                    oldItem is ChannelPanelItem.UpgradePackageCtaItem && newItem is ChannelPanelItem.UpgradePackageCtaItem -> {
                        // UpgradePackageCtaItem is a single object, so any two instances are the
                        // same item.
                        true
                    }
                    else -> false
                }
            }
        }
    }
}
