/*
 * Renders a channel panel as a list of channel cards, with optional load-more and upgrade
 * call-to-action cells. Each ChannelPanelItem carries an itemType whose ordinal becomes the
 * RecyclerView view type, so onCreateViewHolder picks the holder kind and onBindViewHolder casts
 * the item and holder to match. Binding a channel first stores its tracking metadata on the
 * holder, then wires ChannelClickAction and ChannelMoreInfoAction, which read the holder's
 * tracking manager and callbacks. List updates go through ListAdapter, and DIFF_CALLBACK matches
 * channel items by channel id.
 */
package se.tv4.tv4play.ui.mobile.page.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import fi.welnevik.R
import se.tv4.tv4play.domain.model.content.channel.Channel
import se.tv4.tv4play.domain.model.content.channel.ChannelType
import se.tv4.tv4play.services.tracking.TrackingManager
import se.tv4.tv4play.services.tracking.content.AssetMetaData
import se.tv4.tv4play.services.tracking.content.PanelMetaData
import se.tv4.tv4play.services.tracking.content.createAssetMetaData
import se.tv4.tv4play.services.tracking.impression.ImpressionProvider
import se.tv4.tv4play.ui.common.widgets.cards.EpgChannelCardStyle
import se.tv4.tv4play.ui.common.widgets.cards.Tv4EpgChannelCard
import se.tv4.tv4play.ui.common.widgets.cards.Tv4EpgChannelCard.EpgChannelCardType
import se.tv4.tv4playtab.databinding.CellContentPageItemLoadMoreBinding
import se.tv4.tv4playtab.databinding.CellContentPageUpgradePackageBinding

/**
 * The callbacks are handed to each view holder when it is created, so every holder made by one
 * adapter shares them. A null panelMetaData means channels get no tracking metadata, so they send
 * no click events and report no impressions.
 */
class ChannelPanelItemsAdapter(
    private val trackingManager: TrackingManager,
    private val panelMetaData: PanelMetaData?,
    private val onClick: (channelId: String, hasAccess: Boolean) -> Unit,
    private val onMoreButtonClick: (Any) -> Unit,
    private val onUpgradePackageCtaClicked: () -> Unit,
    private val onLoadMore: (panel: String) -> Unit,
) : ListAdapter<ChannelPanelItemsAdapter.ChannelPanelItem, ViewHolder>(DIFF_CALLBACK) {
    /**
     * The enum ordinal is the view type, and onCreateViewHolder turns it back into the enum, so
     * both sides agree as long as they read the same ChannelPanelItemType.
     */
    override fun getItemViewType(position: Int) = getItem(position).itemType.ordinal

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        return when (getItem(position).itemType) {
            ChannelPanelItemType.STANDARD_CHANNEL,
            ChannelPanelItemType.VIRTUAL_CHANNEL,
            -> {
                // These casts rely on ChannelItem being the only item built with a channel item
                // type, and on onCreateViewHolder having made a ChannelViewHolder for that view
                // type.
                val channelItem = getItem(position) as ChannelPanelItem.ChannelItem
                val channel = channelItem.channel
                val channelHolder = holder as ChannelViewHolder
                val style = channelItem.style
                val active = channelItem.active
                // This is recomputed on every bind because holders are reused; with a null
                // panelMetaData it also clears metadata left from a previous channel.
                channelHolder.assetMetaData = panelMetaData?.createAssetMetaData(channel, null)

                val channelClickAction = ChannelClickAction(
                    holder = channelHolder,
                    channel = channel,
                    assetMetaData = channelHolder.assetMetaData,
                )
                // Both actions are created anew on each bind and capture this channel and this
                // metadata, so a recycled card never fires for the channel it showed before.
                channelHolder.card.apply {
                    onCardClicked = channelClickAction
                    onCardMoreButtonClicked =
                        ChannelMoreInfoAction(
                            holder = channelHolder,
                            channel = channel,
                            card = this,
                        )
                }

                // Channels without access stay clickable but are drawn half transparent: hasAccess
                // false gives an alpha of 0.5, and true gives 1.0.
                val alpha = if (channel.hasAccess) {
                    1.0f
                } else {
                    0.5f
                }
                channelHolder.itemView.alpha = alpha

                // UNKNOWN channels get a VIRTUAL_CHANNEL holder through ChannelItem, but neither
                // bind method is called for them here.
                when (channel.type) {
                    // Shows up to the first three EPG items. getOrNull yields null when the list
                    // is shorter, so a channel with one item passes only first-item fields. Only
                    // the first item passes an end time.
                    ChannelType.STANDARD -> channelHolder.card.bind(
                        channelName = channel.title,
                        logoUrl = channel.logo?.url,
                        style = style,
                        firstEpgItemTitle = channel.epgItems.getOrNull(0)?.title,
                        firstEpgItemStart = channel.epgItems.getOrNull(0)?.start,
                        firstEpgItemEnd = channel.epgItems.getOrNull(0)?.end,
                        firstEpgItemVodType = channel.epgItems.getOrNull(0)?.vodType,
                        secondEpgItemTitle = channel.epgItems.getOrNull(1)?.title,
                        secondEpgItemStart = channel.epgItems.getOrNull(1)?.start,
                        secondEpgItemVodType = channel.epgItems.getOrNull(1)?.vodType,
                        thirdEpgItemTitle = channel.epgItems.getOrNull(2)?.title,
                        thirdEpgItemStart = channel.epgItems.getOrNull(2)?.start,
                        thirdEpgItemVodType = channel.epgItems.getOrNull(2)?.vodType,
                        isPlaying = active,
                    )

                    // A missing tagline falls back to the channel title.
                    ChannelType.VIRTUAL -> channelHolder.card.bindVirtual(
                        title = channel.title,
                        image = channel.logo?.url,
                        style = style,
                        tagline = channel.tagline ?: channel.title,
                        description = channel.description,
                        activated = active,
                    )

                    ChannelType.UNKNOWN -> Unit
                }
            }

            ChannelPanelItemType.LOAD_MORE -> {
                val loadMore = (getItem(position) as ChannelPanelItem.LoadMoreItem)
                val loadMoreViewHolder = holder as LoadMoreViewHolder
                // The listener is replaced on every bind, so a tap sends the panel string of the
                // item currently shown.
                loadMoreViewHolder.itemView.setOnClickListener {
                    loadMoreViewHolder.onLoadMore(loadMore.panel)
                }
            }

            // There is nothing to bind, because the upgrade holder sets its click listener once in
            // its init block.
            ChannelPanelItemType.UPGRADE_PACKAGE_CTA -> Unit
        }
    }

    /**
     * Maps the view type back to the enum, and an ordinal outside the enum throws
     * IllegalArgumentException. Standard and virtual channels share ChannelViewHolder but build
     * cards of different card types.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        when (ChannelPanelItemType.values().getOrNull(viewType)) {
            ChannelPanelItemType.STANDARD_CHANNEL -> ChannelViewHolder(
                card = Tv4EpgChannelCard(parent.context, addChild = false, cardType = EpgChannelCardType.STANDARD),
                trackingManager = trackingManager,
                onClick = onClick,
                onMoreButtonClick = onMoreButtonClick,
            )

            ChannelPanelItemType.VIRTUAL_CHANNEL -> ChannelViewHolder(
                card = Tv4EpgChannelCard(parent.context, addChild = false, cardType = EpgChannelCardType.VIRTUAL),
                trackingManager = trackingManager,
                onClick = onClick,
                onMoreButtonClick = onMoreButtonClick,
            )

            ChannelPanelItemType.UPGRADE_PACKAGE_CTA -> UpgradePackageCtaViewHolder(
                binding = CellContentPageUpgradePackageBinding.bind(
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.cell_content_page_upgrade_package,
                        parent,
                        false,
                    ),
                ),
                onUpgradePackageCtaClicked = onUpgradePackageCtaClicked,
            )

            ChannelPanelItemType.LOAD_MORE -> {
                val binding =
                    CellContentPageItemLoadMoreBinding.inflate(
                        LayoutInflater.from(parent.context),
                        parent,
                    )
                LoadMoreViewHolder(
                    binding = binding,
                    onLoadMore = onLoadMore,
                )
            }

            else -> throw IllegalArgumentException("Unknown viewType: $viewType")
        }

    companion object {
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<ChannelPanelItem>() {
            override fun areItemsTheSame(
                oldItem: ChannelPanelItem,
                newItem: ChannelPanelItem,
            ): Boolean {
                // Only channel items have an identity, their channel id. Any comparison involving
                // a load-more or upgrade item returns false, so DiffUtil treats such items as
                // removed and inserted again on each new list.
                return if (newItem is ChannelPanelItem.ChannelItem &&
                    oldItem is ChannelPanelItem.ChannelItem
                ) {
                    newItem.channel.id == oldItem.channel.id
                } else {
                    false
                }
            }

            override fun areContentsTheSame(
                oldItem: ChannelPanelItem,
                newItem: ChannelPanelItem,
            ): Boolean {
                // This is reached only when areItemsTheSame is true, which means only for two
                // ChannelItems. Data-class equality compares channel, style and active, so
                // toggling active alone rebinds the card.
                return newItem == oldItem
            }
        }
    }

    /**
     * Exposes its tracking manager and callbacks as public fields so ChannelClickAction and
     * ChannelMoreInfoAction can reach them through the holder.
     */
    class ChannelViewHolder(
        val card: Tv4EpgChannelCard,
        val trackingManager: TrackingManager,
        val onClick: (urn: String, hasAccess: Boolean) -> Unit,
        val onMoreButtonClick: (Any) -> Unit,
    ) : ViewHolder(card.bindingRoot),
        ImpressionProvider {
        var assetMetaData: AssetMetaData? = null

        /**
         * Returns a single impression event for the bound channel, or null when no metadata was
         * set.
         */
        override fun getImpressions() =
            assetMetaData?.let { listOf(it.toImpressionEvent()) }
    }

    class UpgradePackageCtaViewHolder(
        binding: CellContentPageUpgradePackageBinding,
        val onUpgradePackageCtaClicked: () -> Unit,
    ) : ViewHolder(binding.root) {
        /**
         * The listener is attached once per holder, since the upgrade item carries no data to
         * rebind.
         */
        init {
            binding.root.setOnClickListener(
                UpgradeCtaClickListener(
                    holder = this,
                ),
            )
        }
    }

    class LoadMoreViewHolder(
        binding: CellContentPageItemLoadMoreBinding,
        val onLoadMore: (panel: String) -> Unit,
    ) : ViewHolder(binding.root)

    /**
     * itemType is fixed at construction and drives both the view type and the branch taken in
     * onBindViewHolder.
     */
    abstract class ChannelPanelItem(
        val itemType: ChannelPanelItemType,
    ) {
        data class ChannelItem constructor(
            val channel: Channel,
            val style: EpgChannelCardStyle,
            val active: Boolean,
        ) : ChannelPanelItem(
                itemType = when (channel.type) {
                    ChannelType.STANDARD ->
                        ChannelPanelItemType.STANDARD_CHANNEL

                    else ->
                        ChannelPanelItemType.VIRTUAL_CHANNEL
                }, // VIRTUAL and UNKNOWN are handled here
            ) {
            // Convenience form for a grid-styled card that is not marked as playing.
            constructor(channel: Channel) : this(
                channel = channel,
                style = EpgChannelCardStyle.GRID,
                active = false,
            )
        }

        class UpgradePackageCtaItem(type: ChannelPanelItemType) :
            ChannelPanelItem(type) {
            companion object {
                /**
                 * A single shared instance; as a plain class, it compares by identity.
                 */
                val instance = UpgradePackageCtaItem(ChannelPanelItemType.UPGRADE_PACKAGE_CTA)
            }
        }

        /**
         * panel is the string handed to onLoadMore when the cell is tapped.
         */
        data class LoadMoreItem(
            val panel: String,
        ) : ChannelPanelItem(ChannelPanelItemType.LOAD_MORE)
    }
}
