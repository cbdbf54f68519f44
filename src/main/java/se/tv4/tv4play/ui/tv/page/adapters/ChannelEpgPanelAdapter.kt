/*
 * Turns a list of ChannelPanelItem values into the rows of a TV channel panel, choosing a view
 * holder by each item's type id. Regular channels get a card with up to three EPG entries, virtual
 * channels get a card with tagline and description, and there are also an upgrade call-to-action
 * row and a load-more row. The focus callback handed in through bindPanel is stored and passed
 * into each channel holder when that holder is created. Channel holders rebuild their asset
 * metadata on every bind, report impressions from it, and forward clicks, long presses and focus
 * to the constructor lambdas with the bound channel.
 */
package se.tv4.tv4play.ui.tv.page.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import fi.welnevik.R
import se.tv4.tv4play.domain.model.content.channel.Channel
import se.tv4.tv4play.services.tracking.TrackingManager
import se.tv4.tv4play.services.tracking.content.AssetMetaData
import se.tv4.tv4play.services.tracking.content.PanelMetaData
import se.tv4.tv4play.services.tracking.content.createAssetMetaData
import se.tv4.tv4play.services.tracking.events.ImpressionEvent
import se.tv4.tv4play.services.tracking.impression.ImpressionProvider
import se.tv4.tv4play.ui.common.widgets.cards.EpgChannelCardStyle
import se.tv4.tv4play.ui.common.widgets.cards.Tv4EpgChannelCard
import se.tv4.tv4play.ui.tv.page.ActionLambda
import se.tv4.tv4play.ui.tv.page.CarouselItemCallback
import se.tv4.tv4play.ui.tv.page.adapters.ChannelPanelAdapter.ChannelPanelItem
import se.tv4.tv4play.ui.tv.page.adapters.ChannelPanelAdapter.ChannelPanelItemType
import se.tv4.tv4playtab.databinding.CellBigscreenContentPageUpgradePackageBinding
import se.tv4.tv4playtab.databinding.CellTvCategoryPanelLoadingBinding

/**
 *  TV list panel adapter.
 * */
class ChannelEpgPanelAdapter(
    panelId: String,
    val panelMetaData: PanelMetaData,
    val onChannelAssetFocused: ActionLambda,
    val onChannelAssetClicked: CarouselItemCallback,
    val onChannelAssetLongPressed: CarouselItemCallback,
    val onUpgradePackageCtaClicked: () -> Unit,
    val onLoadMore: (Any) -> Unit,
    val trackingManager: TrackingManager
) : CategoryPageAdapter<ChannelPanelItem, RecyclerView.ViewHolder>(panelId, panelMetaData, ChannelPanelAdapter.callback) {

    /**
     * Holders get the current value of this field when they are created, not a live reference to
     * it. A holder created before bindPanel runs keeps this no-op and never reports its focused
     * position.
     */
    private var onViewHolderFocused: (Int) -> Unit = {}

    override fun bindPanel(onViewHolderFocused: (Int) -> Unit) {
        this.onViewHolderFocused = onViewHolderFocused
    }

    /**
     * The returned id is matched against the same ChannelPanelItemType ids in onCreateViewHolder.
     * Any id not listed there makes creation throw.
     */
    override fun getItemViewType(position: Int): Int {
        return getItem(position).type.id
    }

    /**
     * The casts depend on getItemViewType having mapped each item type to the matching holder. The
     * upgrade row has nothing to bind per position, so no branch handles it.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ChannelStandardAssetViewHolder) {
            val channel = (getItem(position) as ChannelPanelItem.ChannelStandardAssetItem).channel
            holder.bind(channel)
        } else if (holder is ChannelVirtualAssetViewHolder) {
            val channel = (getItem(position) as ChannelPanelItem.ChannelVirtualAssetItem).channel
            holder.bind(channel)
        } else if (holder is LoadMoreViewHolder) {
            // Only the panel id of the load-more item reaches the holder, which passes it to
            // onLoadMore.
            holder.loadMore((getItem(position) as ChannelPanelItem.LoadMoreItem).panel.id)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == ChannelPanelItemType.CHANNEL_STANDARD_ASSET.id) {
            ChannelStandardAssetViewHolder(
                Tv4EpgChannelCard(parent.context, addChild = false, cardType = Tv4EpgChannelCard.EpgChannelCardType.STANDARD), panelMetaData,
                onViewHolderFocused, onChannelAssetFocused, onChannelAssetClicked, onChannelAssetLongPressed, trackingManager
            )
        } else if (viewType == ChannelPanelItemType.CHANNEL_VIRTUAL_ASSET.id) {
            ChannelVirtualAssetViewHolder(
                Tv4EpgChannelCard(parent.context, addChild = false, cardType = Tv4EpgChannelCard.EpgChannelCardType.VIRTUAL), panelMetaData,
                onViewHolderFocused, onChannelAssetFocused, onChannelAssetClicked, onChannelAssetLongPressed, trackingManager
            )
        } else if (viewType == ChannelPanelItemType.UPGRADE_PACKAGE_CTA.id) {
            // The layout is inflated with attachToRoot false because RecyclerView attaches the
            // view itself.
            val binding =
                CellBigscreenContentPageUpgradePackageBinding.bind(
                    LayoutInflater.from(
                        parent.context
                    ).inflate(R.layout.cell_bigscreen_content_page_upgrade_package, parent, false)
                )
            UpgradePackageCtaViewHolder(binding, onUpgradePackageCtaClicked)
        } else if (viewType == ChannelPanelItemType.LOAD_MORE.id) {
            LoadMoreViewHolder(CellTvCategoryPanelLoadingBinding.inflate(LayoutInflater.from(parent.context), parent, false), onLoadMore)
        } else {
            throw IllegalArgumentException("Unknown viewType: $viewType")
        }
    }


    class ChannelStandardAssetViewHolder(
        val card: Tv4EpgChannelCard,
        val panelMetaData: PanelMetaData,
        val onViewHolderFocused: (Int) -> Unit,
        val onChannelAssetFocused: ActionLambda,
        val onChannelAssetClicked: CarouselItemCallback,
        val onChannelAssetLongPressed: CarouselItemCallback,
        val trackingManager: TrackingManager
    ) : RecyclerView.ViewHolder(card.bindingRoot), ImpressionProvider {

        /**
         * Starts as null and is replaced on each bind, so impressions always describe the channel
         * bound last.
         */
        internal var assetMetaData: AssetMetaData? = null


        fun bind(channel: Channel) {
            // Impression data follows the most recently bound channel. Before the first bind it is
            // null, and getImpressions returns null.
            assetMetaData = panelMetaData.createAssetMetaData(channel, null)

            card.apply {
                // The card lambdas are reassigned on every bind, so a recycled card acts on its
                // new channel instead of the previous one.
                onCardClicked = { onChannelAssetClicked.invoke(channel) }
                onCardLongPressed = { onChannelAssetLongPressed.invoke(channel) }
                onCardFocusChange = { hasFocus ->
                    if (hasFocus) {
                        // The position is read when focus arrives, not at bind time, so it matches
                        // the adapter position at that moment. If the holder has already left the
                        // adapter, this is RecyclerView.NO_POSITION (-1).
                        onViewHolderFocused.invoke(bindingAdapterPosition)
                        onChannelAssetFocused.invoke(channel)
                    }
                }
            }

            // Dim channels the user has no access to
            itemView.alpha = if (channel.hasAccess) 1.0f else 0.5f

            val epgItems = channel.epgItems

            // getOrNull lets channels with fewer than three EPG entries bind safely. For example,
            // with two entries the tertiary values are all null. Only the primary entry
            // contributes an end time.
            val primaryEpgItem = epgItems.getOrNull(0)
            val secondaryEpgItem = epgItems.getOrNull(1)
            val tertiaryEpgItem = epgItems.getOrNull(2)


            card.bind(
                channel.title,
                channel.logo?.url,
                EpgChannelCardStyle.GRID,
                primaryEpgItem?.title,
                primaryEpgItem?.start,
                primaryEpgItem?.end,
                primaryEpgItem?.vodType,
                secondaryEpgItem?.title,
                secondaryEpgItem?.start,
                secondaryEpgItem?.vodType,
                tertiaryEpgItem?.title,
                tertiaryEpgItem?.start,
                tertiaryEpgItem?.vodType,
                false
            )
        }

        /**
         * Returns two events in order, first the panel impression and then the asset impression.
         * Both are built from the stored metadata, not from the constructor's panelMetaData.
         */
        override fun getImpressions(): List<ImpressionEvent>? {
            return assetMetaData?.let {
                listOf(it.panelMetaData.toImpressionEvent(), it.toImpressionEvent())
            }
        }
    }

    /**
     * The wiring, dimming and impressions work the same as in ChannelStandardAssetViewHolder. Only
     * the card binding differs, since this card shows no EPG entries.
     */
    class ChannelVirtualAssetViewHolder(
        val card: Tv4EpgChannelCard,
        val panelMetaData: PanelMetaData,
        val onViewHolderFocused: (Int) -> Unit,
        val onChannelAssetFocused: ActionLambda,
        val onChannelAssetClicked: CarouselItemCallback,
        val onChannelAssetLongPressed: CarouselItemCallback,
        val trackingManager: TrackingManager
    ) : RecyclerView.ViewHolder(card.bindingRoot), ImpressionProvider {

        internal var assetMetaData: AssetMetaData? = null

        fun bind(channel: Channel) {
            assetMetaData = panelMetaData.createAssetMetaData(channel, null)

            card.apply {
                onCardClicked = { onChannelAssetClicked.invoke(channel) }
                onCardLongPressed = { onChannelAssetLongPressed.invoke(channel) }
                onCardFocusChange = { hasFocus ->
                    if (hasFocus) {
                        onViewHolderFocused.invoke(bindingAdapterPosition)
                        onChannelAssetFocused.invoke(channel)
                    }
                }
            }

            // Dim channels the user has no access to
            itemView.alpha = if (channel.hasAccess) 1.0f else 0.5f

            // When a channel has no tagline, its title is shown in the tagline slot, so the title
            // appears twice.
            card.bindVirtual(
                channel.title,
                channel.logo?.url,
                EpgChannelCardStyle.GRID,
                channel.tagline ?: channel.title,
                channel.description,
                false
            )
        }

        override fun getImpressions(): List<ImpressionEvent>? {
            return assetMetaData?.let {
                listOf(it.panelMetaData.toImpressionEvent(), it.toImpressionEvent())
            }
        }
    }


    /**
     * Holds no per-item data, so its clipping and click handling are set up once in init. The
     * adapter's onBindViewHolder leaves it untouched.
     */
    class UpgradePackageCtaViewHolder(
        binding: CellBigscreenContentPageUpgradePackageBinding,
        val onUpgradePackageCtaClicked: () -> Unit
    ) : RecyclerView.ViewHolder(binding.root) {

        init {
            binding.background.apply {
                // Clips the background view's drawing to its outline shape.
                clipToOutline = true
            }
            // The whole row is clickable, and every click runs the same callback no matter which
            // position the row is at.
            binding.root.setOnClickListener { onUpgradePackageCtaClicked.invoke() }
        }
    }
}
