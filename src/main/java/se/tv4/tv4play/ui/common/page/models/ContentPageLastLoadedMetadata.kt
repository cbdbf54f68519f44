package se.tv4.tv4play.ui.common.page.models

/** Who the page was last loaded for and when (epoch millis), to tell when it needs loading again. */
data class ContentPageLastLoadedMetadata(val userId: String?, val timestamp: Long?) {
    companion object {
        val EMPTY = ContentPageLastLoadedMetadata(null, null)
    }
}
