package se.tv4.tv4play.ui.mobile.cdp.adapter.holders

import android.view.View
import androidx.recyclerview.widget.RecyclerView

import se.tv4.tv4play.services.image.BlurHashWrapper
import se.tv4.tv4play.ui.mobile.cdp.adapter.CdpPageAdapterCallbacks
import se.tv4.tv4play.ui.mobile.cdp.adapter.CdpPageCallbacks
import se.tv4.tv4playtab.databinding.CellCdpSeriesMovieHeaderBinding

/**
 * Row holder for the series/movie header cell. It keeps the binding and the last blur-hash render
 * for reuse across binds.
 */
class SeriesHeaderViewHolder(
    private val onPlayCallback: CdpPageCallbacks,
    private val onPlayTrailerCallback: CdpPageAdapterCallbacks,
    private val onToggleFavoriteCallback: (String) -> Unit,
    internal val onOpenUpsellMessage: (String?) -> Unit,
    private val isLoggedInCallback: () -> Boolean,
    view: View
) : RecyclerView.ViewHolder(view) {

    val binding = CellCdpSeriesMovieHeaderBinding.bind(view)
    /**
     * Null until the first image render. Layout listeners clear it before replacing it.
     */
    var backgroundBlurHash: BlurHashWrapper? = null
}
