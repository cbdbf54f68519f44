/*
 * Turns impression events into an event name plus an Android Bundle of parameters, with one data
 * class for each kind of thing seen on screen. Each subclass keeps its values in private
 * properties and exposes them only through eventName and toBundle, which builds a new Bundle on
 * every call. String values go through putTruncatedString and row indexes through
 * putIntegerAsLong. Row indexes are stored as given and shifted by one only when the bundle is
 * built.
 */
package se.tv4.tv4play.services.tracking.events

import android.os.Bundle
import se.tv4.tv4play.services.tracking.util.putIntegerAsLong
import se.tv4.tv4play.services.tracking.util.putTruncatedString

sealed class ImpressionEvent : AnyEvent {
    /**
     * Reports a panel seen on a page. panelId and panelTitle may be null, but pageName and the row
     * index are required.
     */
    data class PanelImpressionEvent(
        private val pageName: String,
        private val panelId: String?,
        private val panelTitle: String?,
        private val panelRowIndex: Int,
    ) : ImpressionEvent() {

        override fun eventName(): String = "panel_impression"

        override fun toBundle(): Bundle = Bundle().apply {
            putTruncatedString("page_name", pageName)
            putTruncatedString("panel_id", panelId)
            putTruncatedString("panel_title", panelTitle)
            // The stored index is shifted up by one here, so a panel at panelRowIndex 0 is sent as
            // panel_row_index 1 and one at 3 is sent as 4. Callers pass the unshifted value.
            putIntegerAsLong("panel_row_index", panelRowIndex + 1)
        }
    }

    /**
     * Carries the panel fields plus the asset's own fields. assetId is sent under content_media_id
     * and upsellTierId under upsell, so these keys do not match the property names.
     */
    data class AssetImpressionEvent(
        private val pageName: String,
        private val panelRowIndex: Int,
        private val panelId: String?,
        private val panelTitle: String?,
        private val assetId: String,
        private val searchTerm: String?,
        private val upsellTierId: String?,
    ) : ImpressionEvent() {

        override fun eventName(): String = "asset_impression"

        override fun toBundle(): Bundle = Bundle().apply {
            putTruncatedString("page_name", pageName)
            // Uses the same shift as the panel event, so panelRowIndex 2 is sent as
            // panel_row_index 3.
            putIntegerAsLong("panel_row_index", panelRowIndex + 1)
            putTruncatedString("panel_id", panelId)
            putTruncatedString("panel_title", panelTitle)
            putTruncatedString("content_media_id", assetId)
            putTruncatedString("search_term", searchTerm)
            putTruncatedString("upsell", upsellTierId)
        }
    }

    /**
     * Has the same five properties and bundle keys as EndScreenTrailerImpressionEvent, and only
     * the event name tells the two apart. A change to one bundle's keys does not carry over to the
     * other.
     */
    data class RecommendedTitleImpressionEvent(
        private val pageName: String?,
        private val playerSessionId: String?,
        private val contentMediaId: String?,
        private val contentMediaTitle: String?,
        private val recommendedMediaId: String?
    ) : ImpressionEvent() {

        override fun eventName(): String = "player_recommendation_impression"

        override fun toBundle(): Bundle = Bundle().apply {
            putTruncatedString("page_name", pageName)
            putTruncatedString("player_session_id", playerSessionId)
            putTruncatedString("content_media_id", contentMediaId)
            // contentMediaTitle is sent under content_title, not under a key named after the
            // property.
            putTruncatedString("content_title", contentMediaTitle)
            putTruncatedString("recommended_media_id", recommendedMediaId)
        }
    }

    /**
     * The primary constructor takes pageName first, so it can record any page. The four-argument
     * constructor below fixes the page instead.
     */
    data class EndScreenPlayNextImpressionEvent(
        private val pageName: String?,
        private val playerSessionId: String?,
        private val playerEndTitle: String?,
        private val recommendedMediaId: String?,
        private val contentMediaId: String?
    ) : ImpressionEvent() {

        // The end screen is always shown in the fullscreen player.
        constructor(
            playerSessionId: String?,
            playerEndTitle: String?,
            recommendedMediaId: String?,
            contentMediaId: String?
        ) : this("/player/fullscreen", playerSessionId, playerEndTitle, recommendedMediaId, contentMediaId)

        override fun eventName(): String = "player_end_impression"

        companion object {
            // The same event under the argument names the player's end-screen pieces use.
            operator fun invoke(beaconId: String?, title: String?, recommendedRelation: String?, contentType: String?) =
                EndScreenPlayNextImpressionEvent(beaconId, title, recommendedRelation, contentType)
        }

        override fun toBundle(): Bundle = Bundle().apply {
            putTruncatedString("page_name", pageName)
            putTruncatedString("player_session_id", playerSessionId)
            putTruncatedString("player_end_title", playerEndTitle)
            putTruncatedString("recommended_media_id", recommendedMediaId)
            putTruncatedString("content_media_id", contentMediaId)
        }
    }

    data class EndScreenTrailerImpressionEvent(
        private val pageName: String?,
        private val playerSessionId: String?,
        private val contentMediaId: String?,
        private val contentMediaTitle: String?,
        private val recommendedMediaId: String?
    ) : ImpressionEvent() {

        override fun eventName(): String = "player_trailer_impression"

        override fun toBundle(): Bundle = Bundle().apply {
            putTruncatedString("page_name", pageName)
            putTruncatedString("player_session_id", playerSessionId)
            putTruncatedString("content_media_id", contentMediaId)
            putTruncatedString("content_title", contentMediaTitle)
            putTruncatedString("recommended_media_id", recommendedMediaId)
        }
    }
}
