/*
 * Holds one single-panel asset cell: its view binding, the tap callbacks it was built with, and
 * the panel data last assigned to it. Impressions are rebuilt from panelMetaData and panel on
 * every request, so they reflect the latest assignment.
 */
package se.tv4.tv4play.ui.mobile.page.adapter.holders

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import se.tv4.tv4play.domain.model.content.favorite.FavoriteAsset
import se.tv4.tv4play.domain.model.content.panel.SinglePanel
import se.tv4.tv4play.services.image.BlurHashWrapper
import se.tv4.tv4play.services.tracking.TrackingManager
import se.tv4.tv4play.services.tracking.content.PanelMetaData
import se.tv4.tv4play.services.tracking.events.ClickEvent
import se.tv4.tv4play.services.tracking.events.ImpressionEvent
import se.tv4.tv4play.services.tracking.impression.ImpressionProvider
import se.tv4.tv4play.ui.mobile.page.createPanelAssetMetaData
import se.tv4.tv4playtab.databinding.CellContentPageSinglePanelAssetBinding

class SinglePanelAssetViewHolder(
    itemView: View,
    val trackingManager: TrackingManager,
    onPlayableAssetClick: (assetId: String, panelId: String, panelTitle: String) -> Unit,
    onProgramAssetClick: (SinglePanel) -> Unit,
    onPageAssetClick: (SinglePanel, ClickEvent?, Any?) -> Unit,
    onToggleMyListClick: (FavoriteAsset, Boolean) -> Unit
) : RecyclerView.ViewHolder(itemView), ImpressionProvider {

    val playableAssetClickListener = onPlayableAssetClick
    val programAssetClickListener = onProgramAssetClick
    val pageAssetClickListener = onPageAssetClick
    val toggleMyListClickListener = onToggleMyListClick

    /**
     * bind only wraps itemView, so the view passed in must be inflated from the matching
     * single-panel asset layout.
     */
    val binding: CellContentPageSinglePanelAssetBinding = CellContentPageSinglePanelAssetBinding.bind(itemView)

    var blurHashWrapper: BlurHashWrapper? = null
    var panel: SinglePanel? = null
    /**
     * panel and panelMetaData both start null, and until metadata is assigned the holder reports
     * no impressions.
     */
    var panelMetaData: PanelMetaData? = null

    override fun getImpressions(): List<ImpressionEvent> = impressionEvents

    /**
     * Nulls are filtered out. No metadata gives an empty list. Metadata without buildable asset
     * data gives just the panel event. Otherwise the panel event comes first and the asset event
     * second.
     */
    val impressionEvents: List<ImpressionEvent>
        get() = listOf(
            panelMetaData?.toImpressionEvent(),
            panelMetaData?.let { data -> data.createPanelAssetMetaData(panel)?.toImpressionEvent() }
        ).filterNotNull()
}
