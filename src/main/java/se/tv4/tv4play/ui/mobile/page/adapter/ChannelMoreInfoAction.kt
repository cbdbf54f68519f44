/*
 * Handles the more-info button on a channel card. It builds a more-info config from the channel's
 * first EPG item, id, logo URL, upsell tier name and live flag, then passes it to the holder's
 * onMoreButtonClick.
 */
package se.tv4.tv4play.ui.mobile.page.adapter

import android.view.View
import se.tv4.tv4play.domain.model.content.channel.Channel
import se.tv4.tv4play.ui.common.channels.createChannelMoreInfoConfig
import se.tv4.tv4play.ui.common.widgets.cards.Tv4EpgChannelCard

class ChannelMoreInfoAction(
    private val channel: Channel,
    private val holder: ChannelPanelItemsAdapter.ChannelViewHolder,
    private val card: Tv4EpgChannelCard,
) : (View) -> Unit {
    override fun invoke(view: View) {
        // A channel without EPG items does nothing on this tap.
        channel.epgItems.getOrNull(0)?.let { epgItem ->
            holder.onMoreButtonClick.invoke(
                createChannelMoreInfoConfig(
                    epgItem,
                    card.context,
                    channel.id,
                    channel.logo?.url,
                    channel.upsell?.tierName,
                    channel.isLive,
                ),
            )
        }
    }
}
