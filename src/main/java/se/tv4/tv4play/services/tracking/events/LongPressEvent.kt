/*
 * Defines long-press events on an asset or a panel. Each one gives an event name and a Bundle that
 * toBundle builds fresh from private properties. Row indexes are shifted up by one when the bundle
 * is built.
 */
package se.tv4.tv4play.services.tracking.events

import android.os.Bundle
import se.tv4.tv4play.services.tracking.util.putIntegerAsLong
import se.tv4.tv4play.services.tracking.util.putTruncatedString

sealed class LongPressEvent : AnyEvent {
    /**
     * Its bundle has the same seven keys as AssetImpressionEvent, in a different order. Only the
     * name asset_click separates the two.
     */
    data class AssetLongPressEvent(
        private val pageName: String,
        private val panelId: String?,
        private val panelTitle: String?,
        private val panelRowIndex: Int,
        private val assetId: String,
        private val searchTerm: String?,
        private val upsellTierId: String?,
    ) : LongPressEvent() {
        override fun eventName() = "asset_click"

        override fun toBundle() = Bundle().apply {
            putTruncatedString("page_name", pageName)
            putTruncatedString("panel_id", panelId)
            putTruncatedString("panel_title", panelTitle)
            // panelRowIndex 0 is sent as 1.
            putIntegerAsLong("panel_row_index", panelRowIndex + 1)
            putTruncatedString("content_media_id", assetId)
            putTruncatedString("search_term", searchTerm)
            putTruncatedString("upsell", upsellTierId)
        }
    }

    /**
     * Every property has a default, so PanelLongPressEvent() builds with all strings null and
     * panelRowIndex 0. The bundle then sends panel_row_index as 1.
     */
    data class PanelLongPressEvent(
        private val pageName: String? = null,
        private val panelId: String? = null,
        private val panelTitle: String? = null,
        private val panelRowIndex: Int = 0,
    ) : LongPressEvent() {
        override fun eventName() = null

        override fun toBundle() = Bundle().apply {
            putTruncatedString("page_name", pageName)
            putTruncatedString("panel_id", panelId)
            putTruncatedString("panel_title", panelTitle)
            putIntegerAsLong("panel_row_index", panelRowIndex + 1)
        }
    }
}
