package se.tv4.tv4play.ui.common.page.models

/** Who the page was last loaded for and when (epoch millis), to tell when it needs loading again. */
data class ContentPageLastLoadedMetadata(val userId: String?, val timestamp: Long?) {
    /** The load time under the name the TV content page reads. */
    val loadedAt: Long? get() = timestamp

    companion object {
        val EMPTY = ContentPageLastLoadedMetadata(null, null)
    }
}
