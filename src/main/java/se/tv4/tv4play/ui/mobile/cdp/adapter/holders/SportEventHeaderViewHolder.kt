package se.tv4.tv4play.ui.mobile.cdp.adapter.holders

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

import se.tv4.tv4play.services.image.BlurHashWrapper
import se.tv4.tv4play.ui.common.widgets.view.setVisible
import se.tv4.tv4play.ui.mobile.cdp.adapter.CdpPageAdapterCallbacks
import se.tv4.tv4playtab.databinding.CellCdpSportEventHeaderBinding

class SportEventHeaderViewHolder(
    private val onPlay: CdpPageAdapterCallbacks,
    private val onPlayFromStart: CdpPageAdapterCallbacks,
    internal val onOpenUpsellMessage: (String?) -> Unit,
    private val isLoggedInCallback: () -> Boolean,
    view: View
) : RecyclerView.ViewHolder(view){

    val binding = CellCdpSportEventHeaderBinding.bind(view)
    /**
     * Null until the first render. SportEventHeaderImageLayoutListener clears it before replacing
     * it.
     */
    var backgroundBlurHash: BlurHashWrapper? = null

    companion object {
        /**
         * Text is assigned even when hidden, so a recycled view never keeps stale text.
         * Whitespace-only counts as blank.
         */
        fun setTextOrHide(view: TextView, text: String?) {
            view.text = text
            view.setVisible(!text.isNullOrBlank())
        }
    }
}
