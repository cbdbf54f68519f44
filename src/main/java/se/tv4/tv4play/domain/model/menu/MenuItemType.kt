package se.tv4.tv4play.domain.model.menu

/**
 * Kind of a hub menu entry; only these two open a page when selected.
 */
enum class MenuItemType {
    BROWSABLE,
    PAGE,
}
