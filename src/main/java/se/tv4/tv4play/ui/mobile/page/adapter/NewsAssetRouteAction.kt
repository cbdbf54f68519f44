package se.tv4.tv4play.ui.mobile.page.adapter

import se.tv4.tv4play.domain.model.content.page.PageType

/**
 * Routes an asset click: a "news" asset opens the news page unless that page
 * is already shown, any other asset is passed on by its asset id.
 */
class NewsAssetRouteAction(
    private val adapter: ContentPageAdapter,
) : (String, String, String?) -> Unit {
    /**
     * @param assetId: the id of the clicked asset.
     * @param compositionUrn: not used.
     * @param assetType: the type of the asset, "news" for news assets.
     */
    override fun invoke(assetId: String, compositionUrn: String, assetType: String?) {
        // A null assetType counts as not news.
        val newsPage = assetType == "news"

        // When the news page is already showing, a news asset is opened by its id instead of
        // reopening the same page.
        if (newsPage && adapter.pageId != "news") {
            adapter.callbacks.openPageAction
                .invoke("news", PageType.REGULAR_PAGE, null)
        } else {
            adapter.callbacks.assetIdAction.invoke(assetId)
        }
    }
}
