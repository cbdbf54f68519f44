package se.tv4.tv4play.ui.mobile.cdp.adapter.holders

import android.view.View
import se.tv4.tv4play.ui.mobile.cdp.model.CdpPageItem

class SportEventHeaderClickListener(
    private val holder: SportEventHeaderViewHolder,
    private val headerItem: CdpPageItem.SportEventHeaderItem,
    private val kind: Int,
) : View.OnClickListener {

    override fun onClick(v: View) {
        // 0 opens the upsell, 1 plays the event, and every other kind plays it from the start with
        // the same id.
        when (kind) {
            0 -> {
                holder.onOpenUpsellMessage(headerItem.sportEvent.upsell?.tierName)
            }

            1 -> {
                holder.onPlay(headerItem.sportEvent.id)
            }

            else -> {
                holder.onPlayFromStart(headerItem.sportEvent.id)
            }
        }
    }
}
