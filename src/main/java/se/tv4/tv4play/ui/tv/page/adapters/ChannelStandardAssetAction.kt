/*
 * Runs one of two responses to a channel asset in the EPG panel, chosen by kind and passed as a
 * plain function so it can be stored as a callback. In both cases it first reports a tracking
 * event built from the holder's asset metadata, if that metadata is set, and then passes the
 * channel to the holder's click or long-press callback. A missing metadata value skips only the
 * tracking, never the callback.
 */
package se.tv4.tv4play.ui.tv.page.adapters

import se.tv4.tv4play.domain.model.content.channel.Channel
import se.tv4.tv4play.services.tracking.events.LongPressEvent

class ChannelStandardAssetAction(
    private val holder: ChannelEpgPanelAdapter.ChannelStandardAssetViewHolder,
    private val channel: Channel,
    private val kind: Int,
) : () -> Unit {
    // kind 0 handles a click, any other value a long press
    override fun invoke() {
        when (kind) {
            0 -> {
                // Metadata is read from the holder when invoke runs, not when this object is
                // built, so it reflects whatever the holder was last bound with.
                val assetMetaData = holder.assetMetaData
                if (assetMetaData != null) {
                    holder.trackingManager.trackEvent(assetMetaData.toClickEvent())
                }
                holder.onChannelAssetClicked(channel)
            }
            else -> {
                val assetMetaData = holder.assetMetaData
                if (assetMetaData != null) {
                    val panelMetaData = assetMetaData.panelMetaData
                    // A long press is reported through trackEvent, built from the panel and
                    // asset fields of the metadata.
                    val event = LongPressEvent.AssetLongPressEvent(
                        panelMetaData.pageName,
                        panelMetaData.panelId,
                        panelMetaData.panelTitle,
                        panelMetaData.panelRowIndex,
                        assetMetaData.assetId,
                        assetMetaData.searchTerm,
                        assetMetaData.upsellTierId
                    )
                    holder.trackingManager.trackEvent(event)
                }
                // Reached whether or not the long-press event was tracked, so a holder without
                // metadata still responds to the gesture.
                holder.onChannelAssetLongPressed(channel)
            }
        }
    }
}
