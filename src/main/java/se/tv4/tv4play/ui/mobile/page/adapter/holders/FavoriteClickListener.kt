/*
 * Routes a My List toggle tap from a single-panel cell to its holder. FavoriteClickListener picks
 * one of two concrete listeners by type, casts the generic holder to the matching holder class and
 * delegates the click. Each concrete listener hands the panel's favorite asset and the flag to the
 * holder's toggle callback.
 */
package se.tv4.tv4play.ui.mobile.page.adapter.holders

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import se.tv4.tv4play.domain.model.content.panel.SinglePanel

class SinglePanelPageFavoriteClickListener(
        private val holder: SinglePanelAssetViewHolder,
        private val panel: SinglePanel,
        private val asFavorite: Boolean
) : View.OnClickListener {
    override fun onClick(view: View?) {
        // A panel without a favorite asset makes the tap a no-op.
        panel.favoriteAsset?.let {
            holder.toggleMyListClickListener(it, asFavorite)
        }
    }
}
class SinglePanelTopAssetPageFavoriteClickListener(
        private val holder: SinglePanelTopAssetViewHolder,
        private val panel: SinglePanel,
        private val asFavorite: Boolean
) : View.OnClickListener {
    override fun onClick(view: View?) {
        panel.favoriteAsset?.let {
            holder.toggleMyListClickListener(it, asFavorite)
        }
    }
}

/**
 * The My List toggle of either single-panel cell: type 0 for the asset cell, any other type for
 * the top-asset cell. isFavorite is the state when the cell was bound.
 */
class FavoriteClickListener(
        private val panel: SinglePanel,
        private val holder: RecyclerView.ViewHolder,
        private val isFavorite: Boolean,
        private val type: Int
) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (type) {
            // The cast throws ClassCastException if type and holder disagree, for example type 0
            // with a top-asset holder. A fresh listener is built on every tap.
            0 -> SinglePanelPageFavoriteClickListener(holder as SinglePanelAssetViewHolder, panel, isFavorite).onClick(view)
            else -> SinglePanelTopAssetPageFavoriteClickListener(holder as SinglePanelTopAssetViewHolder, panel, isFavorite).onClick(view)
        }
    }
}
