/*
 * Builds page and overlay view events, each answering eventName and building a new Bundle in
 * toBundle. These are plain classes, not data classes, so two events holding equal values are not
 * equal. PageViewEvent and PageViewWithAssetEvent share the name page and differ only by the
 * content_media_id key.
 */
package se.tv4.tv4play.services.tracking.events

import android.os.Bundle
import se.tv4.tv4play.services.tracking.util.putTruncatedString

sealed class PageEvent : AnyEvent {

    class PageViewEvent(val pageName: String) : PageEvent() {
        override fun eventName() = "page"

        override fun toBundle() = Bundle().apply {
            putTruncatedString("page_name", pageName)
        }
    }

    class PageViewWithAssetEvent(val pageName: String, val contentMediaId: String?) : PageEvent() {
        override fun eventName() = "page"

        override fun toBundle() = Bundle().apply {
            putTruncatedString("page_name", pageName)
            putTruncatedString("content_media_id", contentMediaId)
        }
    }

    class OverlayPageEvent(val pageName: String, val overlayTitle: String) : PageEvent() {
        /**
         * Returns the private eventName property, which holds overlay. Properties are initialised
         * during construction, so the value is already set when this is called, even though it is
         * declared below.
         */
        override fun eventName() = eventName

        override fun toBundle() = Bundle().apply {
            putTruncatedString("page_name", pageName)
            putTruncatedString("overlay_title", overlayTitle)
            putTruncatedString("overlay_id", overlayId)
        }

        private val overlayId: String? = null
        private val eventName = "overlay"
    }

    companion object
}
