package se.tv4.tv4play.ui.mobile.page.adapter.holders

import androidx.recyclerview.widget.RecyclerView
import se.tv4.tv4play.services.tracking.TrackingManager
import se.tv4.tv4play.services.tracking.impression.ImpressionCache
import se.tv4.tv4play.ui.common.tracking.trackImpressions

/** Reports the panel list's newly visible impressions on every scroll. */
class ImpressionScrollListener(
    private val trackingManager: TrackingManager,
    private val impressionCache: ImpressionCache
) : RecyclerView.OnScrollListener() {

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        recyclerView.trackImpressions(trackingManager, impressionCache)
    }
}

/** Reports the list's newly visible impressions once, when posted after a child is added. */
class ImpressionRunnable(
    private val recyclerView: RecyclerView,
    private val trackingManager: TrackingManager,
    private val impressionCache: ImpressionCache
) : Runnable {

    override fun run() {
        recyclerView.trackImpressions(trackingManager, impressionCache)
    }
}
