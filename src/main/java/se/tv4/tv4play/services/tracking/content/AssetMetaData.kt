package se.tv4.tv4play.services.tracking.content

import se.tv4.tv4play.services.tracking.events.ClickEvent
import se.tv4.tv4play.services.tracking.events.ImpressionEvent

/**
 * Metadata related to a content asset displayed in a panel.
 *
 * @property panelMetaData The [PanelMetaData] for the panel this asset belongs to
 * @property assetId The asset id.
 * @property searchTerm The term that was searched for (when inside search results).
 * @property upsellTierId The tier id of the upsell item
 */
data class AssetMetaData(
    val panelMetaData: PanelMetaData,
    val assetId: String,
    val searchTerm: String? = null,
    val upsellTierId: String? = null,
) : PanelItemMetaData() {
    /** The tracking data of a search result: its panel, asset id and the searched term. */
    constructor(panel: PanelMetaData, asset: String, searchString: String?) : this(panel, asset, searchString, null)

    /**
     * Copies the four panel fields out of panelMetaData so the event is flat. Keep this field list
     * in step with toImpressionEvent.
     */
    override fun toClickEvent(): ClickEvent {
        return ClickEvent.AssetClickEvent(
            panelRowIndex = panelMetaData.panelRowIndex,
            pageName = panelMetaData.pageName,
            panelId = panelMetaData.panelId,
            panelTitle = panelMetaData.panelTitle,
            assetId = assetId,
            searchTerm = searchTerm,
            upsellTierId = upsellTierId,
        )
    }

    /**
     * Carries the same seven fields as toClickEvent, so a click and an impression of one asset can
     * be matched.
     */
    override fun toImpressionEvent(): ImpressionEvent {
        return ImpressionEvent.AssetImpressionEvent(
            panelRowIndex = panelMetaData.panelRowIndex,
            pageName = panelMetaData.pageName,
            panelId = panelMetaData.panelId,
            panelTitle = panelMetaData.panelTitle,
            assetId = assetId,
            searchTerm = searchTerm,
            upsellTierId = upsellTierId,
        )
    }
}
