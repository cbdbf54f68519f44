/*
 * Click events for panels and for assets inside panels, each naming itself and flattening its
 * fields into a Bundle. Both add one to the row index before storing it as a long, and
 * AssetClickEvent also adds the asset id, search term and upsell tier.
 */
package se.tv4.tv4play.services.tracking.events

import android.os.Bundle
import se.tv4.tv4play.services.tracking.util.putIntegerAsLong
import se.tv4.tv4play.services.tracking.util.putTruncatedString

sealed class ClickEvent : AnyEvent {
    data class PanelClickEvent(
        val pageName: String,
        val panelId: String? = null,
        val panelTitle: String? = null,
        val panelRowIndex: Int,
    ) : ClickEvent() {
        override fun eventName(): String {
            return "panel_click"
        }

        override fun toBundle(): Bundle {
            return Bundle().apply {
                putTruncatedString("page_name", pageName)
                putTruncatedString("panel_id", panelId)
                putTruncatedString("panel_title", panelTitle)
                // The stored value is one more than the held index: a row index of 2 is sent as 3,
                // and -1 as 0.
                putIntegerAsLong("panel_row_index", panelRowIndex + 1)
            }
        }
    }

    data class AssetClickEvent(
        val pageName: String,
        val panelId: String?,
        val panelTitle: String? = null,
        val panelRowIndex: Int,
        val assetId: String,
        val searchTerm: String?,
        val upsellTierId: String?,
    ) : ClickEvent() {
        private val eventName = "asset_click"

        override fun eventName(): String {
            return eventName
        }

        override fun toBundle(): Bundle {
            return Bundle().apply {
                putTruncatedString("page_name", pageName)
                putTruncatedString("panel_id", panelId)
                putTruncatedString("panel_title", panelTitle)
                putIntegerAsLong("panel_row_index", panelRowIndex + 1)
                putTruncatedString("content_media_id", assetId)
                putTruncatedString("search_term", searchTerm)
                // The upsell tier id is stored under the key upsell, while the asset id goes under
                // content_media_id.
                putTruncatedString("upsell", upsellTierId)
            }
        }
    }
}
