package se.tv4.tv4play.ui.mobile.page.adapter.holders

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import se.tv4.tv4play.domain.model.content.panel.SinglePanel

/**
 * The play button of either single-panel cell: type 3 for the asset cell, any other type for the
 * top-asset cell. It hands the click to that cell's page click listener, which tracks it and opens
 * the playable asset.
 */
class PlayClickListener(
    private val type: Int,
    private val holder: RecyclerView.ViewHolder,
    private val panel: SinglePanel,
    private val assetId: String,
) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (type) {
            3 -> SinglePanelPageClickListener(holder as SinglePanelAssetViewHolder, panel, assetId).onClick(view)
            else -> SinglePanelTopAssetPageClickListener(holder as SinglePanelTopAssetViewHolder, panel, assetId).onClick(view)
        }
    }
}
