/*
 * Yields a colour int for a channel tableau item on each call. The resource is picked by a fixed
 * index and resolved through the item view's context.
 */
package se.tv4.tv4play.ui.tv.channels

import androidx.core.content.ContextCompat
import fi.welnevik.R
import se.tv4.tv4play.ui.tv.channels.TvChannelTableauAdapter.ChannelTableauItemViewHolder

class TvChannelColorSupplier(val holder: ChannelTableauItemViewHolder, val index: Int) : () -> Int {
    // Resolves one of the item colours, chosen by index, from the holder's context.
    override fun invoke(): Int {
        // Indexes 0 to 2 pick red, white_alpha_10 and white. Any other index, such as 3 or -1,
        // gets white_alpha_30.
        return when (index) {
            0 -> {ContextCompat.getColor(holder.contentView.context, R.color.red)}
            1 -> {ContextCompat.getColor(holder.contentView.context, R.color.white_alpha_10)}
            2 -> {ContextCompat.getColor(holder.contentView.context, R.color.white)}
            else -> {ContextCompat.getColor(holder.contentView.context, R.color.white_alpha_30)}
        }
    }
}
