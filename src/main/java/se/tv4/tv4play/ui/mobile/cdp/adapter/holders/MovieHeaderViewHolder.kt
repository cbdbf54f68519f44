package se.tv4.tv4play.ui.mobile.cdp.adapter.holders

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import se.tv4.tv4play.services.image.BlurHashWrapper
import se.tv4.tv4play.ui.mobile.cdp.adapter.CdpPageAdapterCallbacks
import se.tv4.tv4play.ui.mobile.cdp.adapter.CdpPageCallbacks
import se.tv4.tv4playtab.databinding.CellCdpSeriesMovieHeaderBinding

class MovieHeaderViewHolder(
    val onPlayCallback: CdpPageCallbacks,
    val onPlayTrailerCallback: CdpPageAdapterCallbacks,
    val onToggleFavoriteCallback: (String) -> Unit,
    val onOpenUpsellMessage: (String?) -> Unit,
    val isLoggedInCallback: () -> Boolean,
    view: View
) : RecyclerView.ViewHolder(view) {

    val binding: CellCdpSeriesMovieHeaderBinding = CellCdpSeriesMovieHeaderBinding.bind(view)

    /**
     * Kept so the previous decode can be cleared before a new one replaces it.
     */
    var blurHashWrapper: BlurHashWrapper? = null

    companion object {
        @JvmStatic
        fun TextView.setTextOrGone(text: String?) {
            setText(text)
            visibility = if (text.isNullOrBlank()) View.GONE else View.VISIBLE
        }
    }
}
