/*
 * Channels of a channel panel loaded so far, with the paging of the rest; ChannelPanel.merge grows
 * items.
 */
package se.tv4.tv4play.domain.model.content.panel

import se.tv4.tv4play.domain.model.content.channel.Channel
import se.tv4.tv4play.domain.model.content.pagination.Paginated
import se.tv4.tv4play.domain.model.content.pagination.Pagination

data class ChannelPanelContent(
    val items: List<Channel>,
    override val pagination: Pagination,
) : Paginated {
}
