/*
 * Declares the callbacks a content page adapter calls on user actions, such as opening pages,
 * clicking assets, channels and sections, loading more items, and showing more-info or featured
 * menus. Each is a property holding a function, so callers invoke it with named values like panel
 * id and title.
 */
package se.tv4.tv4play.ui.mobile.page.adapter

import se.tv4.tv4play.domain.model.content.favorite.FavoriteAsset
import se.tv4.tv4play.domain.model.content.page.PageType
import se.tv4.tv4play.ui.common.channels.ChannelMoreInfoConfig
import se.tv4.tv4play.ui.common.contextmenu.ContextMenuConfig
import se.tv4.tv4play.ui.mobile.page.ContentPageActionHandler
import se.tv4.tv4play.ui.mobile.page.ContentPageStateHandler

interface ContentPageAdapterCallbacks {
    val itemClickHandler: ContentPageStateHandler

    val openPageAction: (id: String, type: PageType, title: String?) -> Unit
    val retryAction: (title: String, description: String?) -> Unit
    val assetIdAction: (id: String) -> Unit

    val assetClickAction: (assetId: String, panelId: String, panelTitle: String) -> Unit
    val pageItemHandler: ContentPageActionHandler
    val panelItemHandler: ContentPageActionHandler
    val channelClickAction: (panelId: String, panelTitle: String) -> Unit
    val channelEpgAction: (config: ChannelMoreInfoConfig) -> Unit
    val sectionClickAction: (link: String?, url: String?) -> Unit
    val loadMoreAction: (panelId: String) -> Unit
    val moreInfoAction: (asset: FavoriteAsset, isFavorite: Boolean) -> Unit
    val featuredAction: (config: ContextMenuConfig, panelId: String, panelTitle: String) -> Unit
}
