/*
 * Holds an expanded program-asset card that reports its impression on demand. The binder assigns
 * programAsset and panelMetaData, and getImpressions derives asset metadata from both when it is
 * called.
 */
package se.tv4.tv4play.ui.mobile.page.adapter.holders

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import se.tv4.tv4play.domain.model.content.program.ProgramAsset
import se.tv4.tv4play.services.tracking.TrackingManager
import se.tv4.tv4play.services.tracking.content.PanelMetaData
import se.tv4.tv4play.services.tracking.events.ImpressionEvent
import se.tv4.tv4play.services.tracking.impression.ImpressionProvider
import se.tv4.tv4play.ui.mobile.page.createAssetMetaData
import se.tv4.tv4playtab.databinding.CellContentPageItemProgramAssetExpandedBinding

class ProgramCardViewHolder(
    itemView: View,
    internal val trackingManager: TrackingManager,
    internal val onProgramAssetClick: (assetId: String) -> Unit
) : RecyclerView.ViewHolder(itemView), ImpressionProvider {

    internal val binding: CellContentPageItemProgramAssetExpandedBinding = CellContentPageItemProgramAssetExpandedBinding.bind(itemView)

    /**
     * Both fields are read only when impressions are collected, so they must be assigned at bind
     * time for the reported impression to match the shown asset.
     */
    var programAsset: ProgramAsset? = null
    var panelMetaData: PanelMetaData? = null

    override fun getImpressions(): List<ImpressionEvent> {
        // Without panel metadata, no asset metadata is built and the list is empty; programAsset
        // is passed on even when it is null.
        val assetMetaData = panelMetaData?.let { it.createAssetMetaData(programAsset) }
        return listOfNotNull(assetMetaData?.toImpressionEvent())
    }
}
