/*
 * Binds a horizontal panel of channel cards. The panel's title and show-all visibility come from
 * the panel, and each bind builds a fresh nested ListAdapter that receives one ChannelItem per
 * panel item. The nested adapter inflates a channel card for each item, shows the channel logo,
 * and passes clicks back out as channel id, panel id and panel title. The holder reports
 * impressions for the panel and for the nested list, and bind must run first so the panel metadata
 * is set.
 */
package se.tv4.tv4play.ui.mobile.page.adapter.holders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import fi.welnevik.R
import se.tv4.tv4play.domain.model.content.channel.Channel
import se.tv4.tv4play.domain.model.content.panel.ChannelPanel
import se.tv4.tv4play.services.tracking.TrackingManager
import se.tv4.tv4play.services.tracking.content.AssetMetaData
import se.tv4.tv4play.services.tracking.content.PanelMetaData
import se.tv4.tv4play.services.tracking.content.createAssetMetaData
import se.tv4.tv4play.services.tracking.events.ImpressionEvent
import se.tv4.tv4play.services.tracking.impression.ImpressionCache
import se.tv4.tv4play.services.tracking.impression.ImpressionProvider
import se.tv4.tv4play.ui.common.widgets.cards.ChannelCardBackgroundStyle
import se.tv4.tv4play.ui.common.widgets.view.setVisible
import se.tv4.tv4play.ui.mobile.page.canPaginate
import se.tv4.tv4play.ui.mobile.page.collectImpressionAssets
import se.tv4.tv4playtab.databinding.CellContentPageChannelItemsPanelBinding
import se.tv4.tv4playtab.databinding.CellContentPageItemChannelAssetBinding
import se.tv4.tv4playtab.databinding.CellContentPageItemLoadMoreBinding

class ChannelPanelViewHolder(
  itemView: View,
  internal val trackingManager: TrackingManager,
  private val impressionCache: ImpressionCache,
  internal val onItemClick: (String, String, String) -> Unit,
  private val onLoadMorePanelItems: (String) -> Unit,
) : RecyclerView.ViewHolder(itemView), ImpressionProvider {
  /**
   * Bound once to the item view; the nested list inside it receives a new adapter on each bind.
   */
  private val binding = CellContentPageChannelItemsPanelBinding.bind(itemView)
  var panelMeta: PanelMetaData? = null

  override fun getImpressions(): List<ImpressionEvent> {
    return listOfNotNull(panelMeta?.toImpressionEvent()) +
      binding.items.collectImpressionAssets()
  }

  /**
   * Takes a possibly null panelMeta; when it is null, channel cards get no asset metadata and
   * report no impressions.
   */
  class ChannelPanelItemsAdapter(
    internal val trackingManager: TrackingManager,
    private val panelMeta: PanelMetaData?,
    private val onClick: (Channel) -> Unit,
    private val onLoadMore: (String) -> Unit,
  ) : ListAdapter<ChannelPanelItemsAdapter.ChannelPanelItem, RecyclerView.ViewHolder>(diffCallback) {

    companion object {
      val diffCallback = object : DiffUtil.ItemCallback<ChannelPanelItem>() {
        // ChannelItem is a data class, so this compares the whole Channel value.
        override fun areContentsTheSame(oldItem: ChannelPanelItem, newItem: ChannelPanelItem): Boolean =
          newItem == oldItem

        // Two items count as the same only when both are ChannelItems with equal channel ids, so a
        // LoadMoreItem never matches another item.
        override fun areItemsTheSame(oldItem: ChannelPanelItem, newItem: ChannelPanelItem): Boolean {
          return (newItem is ChannelPanelItem.ChannelItem && oldItem is ChannelPanelItem.ChannelItem) &&
            newItem.channel.id == oldItem.channel.id
        }
      }
    }

    /**
     * Returns the enum id, which the when branches below compare against.
     */
    override fun getItemViewType(position: Int): Int = getItem(position).type!!.getId()
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
      when (getItemViewType(position)) {
        ChannelPanelItemType.CHANNEL.getId() -> with(getItem(position) as ChannelPanelItem.ChannelItem) {
          with(holder as ChannelViewHolder) {
            val channel = channel
            // Builds the asset metadata for this card from the panel metadata and the channel, or
            // null when there is no panel metadata.
            val asset = panelMeta?.createAssetMetaData(channel, null)
            holder.assetMeta = asset
            binding.card.apply {
              // The card's click goes to the holder's onClick, which was created with the
              // adapter's onClick.
              onCardClicked = {
                holder.onClick(channel)
              }
              // Only the logo url and the light background style are passed; the last three
              // arguments are null.
              bindChannel(channel.logo?.url, ChannelCardBackgroundStyle.LIGHT, null, null, null)
            }
          }
        }

        ChannelPanelItemType.LOAD_MORE.getId() -> {
          getItem(position) as ChannelPanelItem.LoadMoreItem
          holder as LoadMoreViewHolder
          throw NullPointerException()
        }

        else -> throw IllegalArgumentException("Unknown item type")
      }
    }

    /**
     * View types are the ids from ChannelPanelItemType: 0 gives a channel card and 1 gives a
     * load-more cell.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
      return when (viewType) {
        ChannelPanelItemType.CHANNEL.getId() -> {
          ChannelViewHolder(
            CellContentPageItemChannelAssetBinding.bind(
              LayoutInflater.from(parent.context).inflate(R.layout.cell_content_page_item_channel_asset, parent, false),
            ),
            trackingManager,
            onClick,
          )
        }

        ChannelPanelItemType.LOAD_MORE.getId() -> {
          LoadMoreViewHolder(
            CellContentPageItemLoadMoreBinding.inflate(LayoutInflater.from(parent.context), parent, false),
            onLoadMore,
          )
        }

        else -> throw IllegalArgumentException("Unknown viewType: $viewType")
      }
    }

    sealed class ChannelPanelItem(val type: ChannelPanelItemType?) {
      /**
       * As a data class, two ChannelItems are equal when their Channel values are equal.
       */
      data class ChannelItem(val channel: Channel) : ChannelPanelItem(ChannelPanelItemType.CHANNEL)

      class LoadMoreItem protected constructor() : ChannelPanelItem(null) {
        /**
         * Any two LoadMoreItem instances compare as equal.
         */
        override fun equals(other: Any?): Boolean = this === other || other is LoadMoreItem

        override fun hashCode(): Int = throw NullPointerException()

        override fun toString(): String = "LoadMoreItem(panel=null)"
      }
    }

    /**
     * The ids are fixed, so view types do not depend on the enum's order.
     */
    enum class ChannelPanelItemType(private val id: Int) {
      CHANNEL(0),
      LOAD_MORE(1);

      fun getId(): Int = id
    }

    class ChannelViewHolder(
      val binding: CellContentPageItemChannelAssetBinding,
      internal val trackingManager: TrackingManager,
      val onClick: (Channel) -> Unit,
    ) : RecyclerView.ViewHolder(binding.root), ImpressionProvider {
      /**
       * Set on each bind and read by getImpressions, which returns null while it is unset.
       */
      var assetMeta: AssetMetaData? = null
      override fun getImpressions(): List<ImpressionEvent>? = assetMeta?.let { listOf(it.toImpressionEvent()) }
    }

    class LoadMoreViewHolder(
      binding: CellContentPageItemLoadMoreBinding,
      val onLoadMore: (String) -> Unit,
    ) : RecyclerView.ViewHolder(binding.root)
  }

  /**
   * Sets panelMeta first, so getImpressions can report the panel as soon as the list is shown.
   */
  fun bind(panel: ChannelPanel, panelMetaData: PanelMetaData?) {
    panelMeta = panelMetaData
    binding.title.text = panel.title
    binding.showAll.apply {
      // The show-all button is visible only when the panel's canPaginate returns true.
      setVisible(panel.canPaginate())
      setOnClickListener { }
    }

    // Adapts the three-argument item click to the Channel-based callback, adding the panel's id
    // and title to the channel id.
    val onChannelClick = { channel: Channel -> onItemClick(channel.id, panel.id, panel.title) }
    // The adapter is created anew on every bind, so nothing carries over from the panel this
    // holder showed before.
    val adapter = ChannelPanelItemsAdapter(trackingManager, panelMetaData, onChannelClick, onLoadMorePanelItems)
    binding.items.setupAssetsPanelList(adapter, trackingManager, impressionCache)
    // Submits only channel items; no LoadMoreItem is added here.
    adapter.submitList(panel.content.items.map { ChannelPanelItemsAdapter.ChannelPanelItem.ChannelItem(it) })
  }
}
