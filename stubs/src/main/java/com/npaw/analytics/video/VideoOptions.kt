// Stand-in for the NPAW plugin SDK (not served by any registry here): only the members this app calls.
package com.npaw.analytics.video

/** Content options of a view, reported with its events. */
open class VideoOptions(@Suppress("UNUSED_PARAMETER") builder: Builder<*>? = null) {
    open var contentId: String? = null
    open var contentTitle: String? = null
    open var contentResource: String? = null
    open var contentType: String? = null
    open var contentPlaybackType: String? = null
    open var contentStreamingProtocol: String? = null
    open var contentTransactionCode: String? = null
    open var contentMetadata: Map<String, Any>? = null
    open var contentCustomDimension1: String? = null
    open var contentCustomDimension2: String? = null
    open var contentCustomDimension3: String? = null
    open var contentCustomDimension4: String? = null
    open var contentCustomDimension5: String? = null

    /** Null leaves live detection to the player adapter. */
    open var live: Boolean? = null

    @Suppress("UNCHECKED_CAST")
    open class Builder<T : Builder<T>> {
        open fun build(): VideoOptions = VideoOptions(this)
    }
}
