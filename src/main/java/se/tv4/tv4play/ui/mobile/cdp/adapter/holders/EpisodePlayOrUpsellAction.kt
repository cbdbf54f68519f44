/*
 * Plays a live episode directly and otherwise opens the upsell message for its tier; a null
 * episode counts as not live.
 */
package se.tv4.tv4play.ui.mobile.cdp.adapter.holders

import se.tv4.tv4play.ui.mobile.cdp.model.CdpPageItem

class EpisodePlayOrUpsellAction(
    private val episode: CdpPageItem.EpisodeItem,
    private val holder: EpisodeViewHolder,
) : () -> Unit {

    override fun invoke() {
        if (episode.episode?.isLive == true) {
            holder.onStartPlayback(episode.id)
        } else {
            holder.onOpenUpsellMessage(episode.episode?.upsell?.tierName)
        }
    }
}
