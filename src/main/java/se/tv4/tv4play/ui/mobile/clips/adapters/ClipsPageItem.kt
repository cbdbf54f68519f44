package se.tv4.tv4play.ui.mobile.clips.adapters

import se.tv4.tv4play.domain.model.content.page.Page
import se.tv4.tv4play.domain.model.content.panel.ClipsPanel

/**
 * One row of the clips page: the page selector, a clips panel or the load-more cell. [data] is the
 * row's [PagesItemData], [PanelItemData] or Unit, matching [type].
 */
data class ClipsPageItem(val type: ItemType, val data: Any) {

    enum class ItemType {
        PAGES,
        CLIPS_PANEL,
        LOAD_MORE_CELL
    }

    data class PagesItemData(val pages: List<Page>, val selectedPageId: String)

    /** The selected clip id marks the clip playing, when the list is shown beside the player. */
    data class PanelItemData(val panel: ClipsPanel, val selectedClipId: String?)
}
