/*
 * Zero-argument callback that forwards a click on a page to the search fragment's onAssetClick,
 * passing the row's items as a list of assets and the panel tracking data.
 */
package se.tv4.tv4play.ui.tv.search

import se.tv4.tv4play.domain.model.content.Asset
import se.tv4.tv4play.domain.model.content.page.Page
import se.tv4.tv4play.services.tracking.content.PanelMetaData

class SearchPageListAction(
    val fragment: SearchFragment,
    val items: List<*>,
    val page: Page,
    val panelMetaData: PanelMetaData
) : () -> Unit {
    /** Click (mode 0) and long click (mode 1) forward the same onAssetClick call. */
    constructor(fragment: SearchFragment, items: List<*>, page: Page, panelMetaData: PanelMetaData, mode: Int) :
        this(fragment, items, page, panelMetaData)

    /**
     * The items cast is unchecked, so a non-Asset element fails only where the fragment reads it.
     */
    override fun invoke() = fragment.onAssetClick(
        @Suppress("UNCHECKED_CAST") (items as List<Asset>),
        page,
        trackingData = panelMetaData
    )
}
