/*
 * Zero-argument callback that forwards a click to the search fragment's onAssetClick, passing the
 * row's items, the clicked asset and its panel tracking data.
 */
package se.tv4.tv4play.ui.tv.search

import se.tv4.tv4play.domain.model.content.Asset
import se.tv4.tv4play.services.tracking.content.PanelMetaData

class SearchAssetListAction(
    val fragment: SearchFragment,
    val items: List<*>,
    val asset: Asset,
    val panelMetaData: PanelMetaData
) : () -> Unit {
    /**
     * The cast is unchecked, so items must hold only Asset elements.
     */
    override fun invoke() = fragment.onAssetClick(
        @Suppress("UNCHECKED_CAST") (items as List<Asset>),
        asset,
        trackingData = panelMetaData
    )
}
