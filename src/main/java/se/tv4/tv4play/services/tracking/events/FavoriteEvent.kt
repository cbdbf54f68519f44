/*
 * Defines the add and remove favorite tracking events as data classes. Each writes the same two
 * keys through putTruncatedString: the page name, and the asset id under content_media_id.
 */
package se.tv4.tv4play.services.tracking.events

import android.os.Bundle

import se.tv4.tv4play.services.tracking.util.putTruncatedString

abstract class FavoriteEvent : AnyEvent {
    data class AddFavoriteEvent(val pageName: String, val assetId: String) : FavoriteEvent() {
        override fun eventName(): String = "add_favorite"

        override fun toBundle(): Bundle = Bundle().apply {
            putTruncatedString("page_name", pageName)
            putTruncatedString("content_media_id", assetId)
        }
    }

    companion object

    /**
     * It mirrors AddFavoriteEvent field for field; only eventName tells the two apart.
     */
    data class RemoveFavoriteEvent(val pageName: String, val assetId: String) : FavoriteEvent() {
        override fun eventName(): String = "remove_favorite"

        override fun toBundle(): Bundle = Bundle().apply {
            putTruncatedString("page_name", pageName)
            putTruncatedString("content_media_id", assetId)
        }
    }
}
