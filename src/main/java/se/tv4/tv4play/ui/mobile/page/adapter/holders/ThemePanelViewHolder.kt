/*
 * Keeps a theme panel row's state in mutable internal fields: the bound panel, its tracking
 * metadata and a blur hash, held alongside the click callbacks and upsell URL. It reports
 * impressions from that state. Its companion decides whether the link metadata row is shown and
 * whether the link points to a movie or series.
 */
package se.tv4.tv4play.ui.mobile.page.adapter.holders

import android.view.View
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import se.tv4.tv4play.domain.model.content.Asset
import se.tv4.tv4play.domain.model.content.movie.Movie
import se.tv4.tv4play.domain.model.content.page.PageType
import se.tv4.tv4play.domain.model.content.panel.ThemePanel
import se.tv4.tv4play.domain.model.content.series.Series
import se.tv4.tv4play.services.image.BlurHashWrapper
import se.tv4.tv4play.services.tracking.TrackingManager
import se.tv4.tv4play.services.tracking.content.PanelMetaData
import se.tv4.tv4play.services.tracking.events.ImpressionEvent
import se.tv4.tv4play.services.tracking.impression.ImpressionProvider
import se.tv4.tv4play.ui.mobile.page.createPanelAssetMetaData
import se.tv4.tv4playtab.databinding.CellContentPageThemePanelBinding

class ThemePanelViewHolder(
    itemView: View,
    internal val upsellUrl: String,
    internal val trackingManager: TrackingManager,
    internal val onProgramAssetClick: ((assetId: String) -> Unit),
    internal val onPlayableAssetClick: ((assetId: String, panelId: String, panelTitle: String) -> Unit),
    internal val onPageAssetClick: ((pageId: String, type: PageType, title: String?) -> Unit),
    internal val onUrlClick: (appUrl: String?, webUrl: String?) -> Unit,
    internal val onOpenUpsellClick: (title: String, description: String?) -> Unit,
) : ViewHolder(itemView), ImpressionProvider {

    internal val binding = CellContentPageThemePanelBinding.bind(itemView)

    /**
     * This stays null until assigned; getImpressions passes it as is to createPanelAssetMetaData.
     */
    internal var panel: ThemePanel? = null
    internal var metaData: PanelMetaData? = null
    internal var blurHash: BlurHashWrapper? = null

    /**
     * Yields up to two events: the panel impression and an asset impression built by
     * createPanelAssetMetaData. Both drop out when metadata is null. The cast requires the asset
     * event to be an AssetImpressionEvent or null.
     */
    override fun getImpressions() = listOf(
        metaData?.toImpressionEvent(),
        metaData?.let {
            it.createPanelAssetMetaData(panel)?.toImpressionEvent() as ImpressionEvent.AssetImpressionEvent?
        }
    ).filterNotNull()

    companion object {

        /** The link's metadata row is shown only when the panel asks for it. */
        fun shouldShowMetadata(panel: ThemePanel) = panel.showLinkMetadata

        // Any Series link asset counts, but a Movie counts only when link metadata is shown. For
        // example, a Movie with showLinkMetadata false gives false.
        fun isMovieOrSeries(panel: ThemePanel) =
            (panel.showLinkMetadata && panel.linkAsset is Movie) || panel.linkAsset is Series
    }
}
