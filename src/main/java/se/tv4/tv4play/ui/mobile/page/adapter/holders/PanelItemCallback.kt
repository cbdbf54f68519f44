/*
 * Two-argument click callback bound to a panel's view holder. Type 0 forwards an EPG item click to
 * a ChannelPanelEpgViewHolder with the channel panel's id and title and a Boolean extra. Any other
 * type, including the default 1, forwards to a MediaPanelViewHolder with an optional String extra.
 */
package se.tv4.tv4play.ui.mobile.page.adapter.holders

import androidx.recyclerview.widget.RecyclerView
import se.tv4.tv4play.domain.model.content.panel.ChannelPanel
import se.tv4.tv4play.domain.model.content.panel.Panel

class PanelItemCallback(val holder: RecyclerView.ViewHolder, val panel: Panel, val type: Int = 1) : (Any?, Any?) -> Unit {
    override fun invoke(assetId: Any?, extra: Any?) {
        when (type) {
            0 -> {
                val channelPanel = panel as ChannelPanel
                (holder as ChannelPanelEpgViewHolder).onItemClick(assetId as String, channelPanel.id, channelPanel.title, extra as Boolean)
            }

            else -> {
                (holder as MediaPanelViewHolder).onItemClick(assetId as String, panel.id, extra as String?)
            }
        }
    }
}
