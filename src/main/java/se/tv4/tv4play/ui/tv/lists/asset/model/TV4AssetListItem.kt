package se.tv4.tv4play.ui.tv.lists.asset.model

/**
 * An item of one of the TV asset lists (clips, programs, sport events, pages); the id is the
 * content's own id.
 */
interface TV4AssetListItem {
    val id: String
}
