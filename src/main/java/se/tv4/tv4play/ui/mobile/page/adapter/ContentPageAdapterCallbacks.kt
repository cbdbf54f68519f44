package se.tv4.tv4play.ui.mobile.page.adapter

import se.tv4.tv4play.domain.model.content.page.PageType
import se.tv4.tv4play.ui.mobile.page.ContentPageActionHandler
import se.tv4.tv4play.ui.mobile.page.ContentPageStateHandler

/**
 * Supplies the actions the content page adapter passes to its cells. Each getter returns the
 * function a cell calls when the user acts on it.
 */
interface ContentPageAdapterCallbacks {
    fun getItemClickHandler(): ContentPageStateHandler

    fun getOpenPageAction(): (pageId: String, pageType: PageType, filters: Any?) -> Unit
    fun getRetryAction(): (tabbarId: String, tabId: String) -> Unit
    fun getAssetIdAction(): (assetIdString: String) -> Unit

    fun getAssetClickAction(): (assetId: String, scope: String, filter: Any?) -> Unit
    fun getPageItemHandler(): ContentPageActionHandler
    fun getPanelItemHandler(): ContentPageActionHandler
    fun getChannelClickAction(): (channelId: String, hasAccess: Boolean) -> Unit
    fun getSectionClickAction(): (pageId: String, sectionUrn: String) -> Unit
    /**
     * Receives the panel id taken from a LoadMoreItem.
     */
    fun getLoadMoreAction(): (panelId: String) -> Unit
    fun getMoreInfoAction(): (assetId: String, scope: String) -> Unit
    fun getFeaturedAction(): (pageId: String, compositionUrn: String, heroId: String?) -> Unit
}
