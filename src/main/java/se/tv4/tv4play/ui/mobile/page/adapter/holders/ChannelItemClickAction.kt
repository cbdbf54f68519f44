package se.tv4.tv4play.ui.mobile.page.adapter.holders

import se.tv4.tv4play.domain.model.content.panel.ChannelPanel

/**
 * A channel click in the EPG channel panel: passes the channel id, the panel's id and title and
 * whether the user has access to the channel on to the holder's click handler. Only type 0 exists.
 */
class ChannelItemClickAction(
    private val holder: ChannelPanelEpgViewHolder,
    private val panel: ChannelPanel,
    private val type: Int,
) : (String, Boolean) -> Unit {
    override fun invoke(channelId: String, hasAccess: Boolean) {
        holder.onItemClick(channelId, panel.id, panel.title, hasAccess)
    }
}
