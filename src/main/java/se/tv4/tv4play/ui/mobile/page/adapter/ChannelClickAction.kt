/*
 * Handles a tap on a channel card: it sends a click tracking event when metadata is present, then
 * always passes the channel id and access flag to the holder's onClick.
 */
package se.tv4.tv4play.ui.mobile.page.adapter

import se.tv4.tv4play.domain.model.content.channel.Channel
import se.tv4.tv4play.services.tracking.content.AssetMetaData

class ChannelClickAction(
    private val assetMetaData: AssetMetaData?,
    private val holder: ChannelPanelItemsAdapter.ChannelViewHolder,
    private val channel: Channel,
) : () -> Unit {
    override fun invoke() {
        assetMetaData
            ?.toClickEvent()
            ?.let { holder.trackingManager.trackEvent(it) }
        holder.onClick.invoke(channel.id, channel.hasAccess)
    }
}
