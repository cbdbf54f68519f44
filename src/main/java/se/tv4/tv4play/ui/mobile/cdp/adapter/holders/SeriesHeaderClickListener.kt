package se.tv4.tv4play.ui.mobile.cdp.adapter.holders

import android.view.View
import se.tv4.tv4play.ui.mobile.cdp.model.CdpPageItem

// kind 0 opens the upsell message, any other kind forwards the series id.
class SeriesHeaderClickListener(
    private val holder: SeriesHeaderViewHolder,
    private val headerItem: CdpPageItem.SeriesHeaderItem,
    private val kind: Int,
) : View.OnClickListener {

    override fun onClick(v: View) {
        // Only 0 opens the upsell. Every other kind, including unknown values, calls onMyListClick
        // with the series id.
        when (kind) {
            0 -> holder.onOpenUpsellMessage(headerItem.series.upsell?.tierName)

            else -> holder.onToggleFavoriteCallback(headerItem.series.id)
        }
    }
}
