/*
 * Routes taps on the movie header buttons by kind. Kind 0 opens the upsell, kinds 1 and 2 call the
 * play callback with false and true, and any other kind toggles the favorite, all using the movie
 * id.
 */
package se.tv4.tv4play.ui.mobile.cdp.adapter.holders

import android.view.View
import se.tv4.tv4play.ui.mobile.cdp.model.CdpPageItem

// kind selects the header button this listener serves.
class MovieHeaderClickListener(
    private val headerItem: CdpPageItem.MovieHeaderItem,
    private val holder: MovieHeaderViewHolder,
    private val kind: Int,
) : View.OnClickListener {

    /**
     * Builds the same listener with the holder and the item given in the opposite order.
     */
    constructor(
        holder: MovieHeaderViewHolder,
        headerItem: CdpPageItem.MovieHeaderItem,
        kind: Int,
    ) : this(headerItem, holder, kind)

    override fun onClick(v: View) {
        when (kind) {
            0 -> holder.onOpenUpsellMessage(headerItem.movie.upsell?.tierName)

            1 -> {
                val movie = headerItem.movie
                holder.onPlayCallback(movie.id, false)
            }

            2 -> holder.onPlayCallback(headerItem.movie.id, true)

            else -> holder.onToggleFavoriteCallback(headerItem.movie.id)
        }
    }
}
