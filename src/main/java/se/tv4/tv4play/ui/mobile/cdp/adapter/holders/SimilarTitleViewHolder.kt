/*
 * Binds one recommended title in the similar-titles row: the poster2x3 image when the asset is a
 * ProgramAsset, and a root click that runs a SimilarTitleClickAction built from this holder and
 * the item. As an ImpressionProvider it reports impressions from the metadata stored at the last
 * bind.
 */
package se.tv4.tv4play.ui.mobile.cdp.adapter.holders

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import se.tv4.tv4play.domain.model.content.page.PageType
import se.tv4.tv4play.domain.model.content.program.ProgramAsset
import se.tv4.tv4play.domain.model.content.recommendation.RecommendedAsset
import se.tv4.tv4play.domain.model.content.series.Series
import se.tv4.tv4play.services.tracking.events.ClickEvent

import se.tv4.tv4play.services.tracking.content.AssetMetaData
import se.tv4.tv4play.services.tracking.events.ImpressionEvent
import se.tv4.tv4play.services.tracking.impression.ImpressionProvider
import se.tv4.tv4play.ui.common.util.ImageRender
import se.tv4.tv4play.ui.mobile.cdp.model.CdpPageItem
import se.tv4.tv4playtab.databinding.CellCdpSimilarTitleBinding

class SimilarTitleViewHolder(
    view: View,
    internal val onOpenCdp: (RecommendedAsset, ClickEvent?) -> Unit,
    internal val onOpenPage: (String, PageType, String?) -> Unit
) : RecyclerView.ViewHolder(view), ImpressionProvider {
    val binding = CellCdpSimilarTitleBinding.bind(view)
    var assetMetaData: AssetMetaData? = null

    fun bind(item: CdpPageItem.SimilarTitlesItem) {
        assetMetaData = item.assetMetadata
        val asset = item.recommendedAsset
        // Any asset that is not a ProgramAsset passes a null url to loadImage.
        ImageRender.loadImage(itemView.context, binding.image, (asset as? ProgramAsset)?.images?.poster2x3?.url)
        // A news series opens the news page instead of its own content page.
        val isNews = (asset as? Series)?.isDownloadable ?: false
        val onClick = SimilarTitleClickAction(isNews, this, item)
        // The action is built once per bind and invoked on each click.
        binding.root.setOnClickListener { onClick() }
    }

    override fun getImpressions(): List<ImpressionEvent> {
        // Gives two events per bound item, the panel's before the asset's; before any bind, or
        // with null metadata, the list is empty.
        return assetMetaData?.run { listOf(panelMetaData.toImpressionEvent(), toImpressionEvent()) } ?: listOf()
    }
}
