package se.tv4.tv4play.ui.mobile.page.adapter.holders

import android.view.View
import se.tv4.tv4play.domain.model.content.panel.SinglePanel

class SinglePanelPageFavoriteClickListener(
        private val holder: SinglePanelAssetViewHolder,
        private val panel: SinglePanel,
        private val asFavorite: Boolean
) : View.OnClickListener {
    override fun onClick(view: View?) {
        // Does nothing when the panel has no favoriteAsset. asFavorite is fixed at construction,
        // so passing a different value needs a new listener.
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
