package se.tv4.tv4play.services.tracking.sifo

/** Audience measurement: page views by category, tagged content pages, and stream starts. */
interface SifoTrackerClient {
    fun sendTag(pageName: String, contentMediaId: String)

    fun trackCategory(pageName: String)

    fun trackPage(contentId: String, pageCategories: List<String>, assetId: String?)
}
