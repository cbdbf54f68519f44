/*
 * Handles a tap or a long press on a channel tile in the channel EPG panel as a no-argument
 * callback. Kind 0 tracks a click event and then passes the channel to onChannelAssetClicked. Any
 * other kind tracks a long-press event built from the holder's asset and panel metadata, and then
 * passes the channel to onChannelAssetLongPressed. When the holder has no asset metadata, tracking
 * is skipped but the callback still fires.
 */
package se.tv4.tv4play.ui.tv.page.adapters

import se.tv4.tv4play.domain.model.content.channel.Channel
import se.tv4.tv4play.services.tracking.events.LongPressEvent

class ChannelVirtualAssetClickAction(
    val holder: ChannelEpgPanelAdapter.ChannelVirtualAssetViewHolder,
    val channel: Channel,
    val kind: Int,
) : () -> Unit {
    override fun invoke() {
        val channel = channel
        val holder = holder
        // Only 0 selects the click path; 1 or any other value, for example 5, takes the long-press
        // path.
        when (kind) {
            0 -> {
                val assetMetaData = holder.assetMetaData
                if (assetMetaData != null) {
                    val clickEvent = assetMetaData.toClickEvent()
                    holder.trackingManager.trackEvent(clickEvent)
                }
                holder.onChannelAssetClicked.invoke(channel)
            }

            else -> {
                val assetMetaData = holder.assetMetaData
                if (assetMetaData != null) {
                    val panelMetaData = assetMetaData.panelMetaData
                    holder.trackingManager.trackEvent(
                        LongPressEvent.AssetLongPressEvent(
                            panelRowIndex = panelMetaData.panelRowIndex,
                            pageName = panelMetaData.pageName,
                            panelId = panelMetaData.panelId,
                            panelTitle = panelMetaData.panelTitle,
                            assetId = assetMetaData.assetId,
                            searchTerm = assetMetaData.searchTerm,
                            upsellTierId = assetMetaData.upsellTierId,
                        )
                    )
                }
                holder.onChannelAssetLongPressed.invoke(channel)
            }
        }
    }
}
