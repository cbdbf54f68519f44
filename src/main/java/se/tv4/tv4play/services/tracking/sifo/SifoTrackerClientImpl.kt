package se.tv4.tv4play.services.tracking.sifo

import timber.log.Timber

/**
 * The app bundles no audience-measurement SDK, so tags are written to the log only.
 */
class SifoTrackerClientImpl : SifoTrackerClient {
    override fun sendTag(pageName: String, contentMediaId: String) {
        Timber.tag(TAG).d("tag page=%s content=%s", pageName, contentMediaId)
    }

    override fun trackCategory(pageName: String) {
        Timber.tag(TAG).d("category %s", pageName)
    }

    override fun trackPage(contentId: String, pageCategories: List<String>, assetId: String?) {
        Timber.tag(TAG).d("page content=%s categories=%s asset=%s", contentId, pageCategories, assetId)
    }

    private companion object {
        const val TAG = "Sifo"
    }
}
