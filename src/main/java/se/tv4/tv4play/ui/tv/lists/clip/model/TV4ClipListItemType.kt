package se.tv4.tv4play.ui.tv.lists.clip.model

/**
 * View type of a clip row; the ordinal is the adapter's view type.
 */
enum class TV4ClipListItemType {
    REGULAR,
    NEWS,
}
