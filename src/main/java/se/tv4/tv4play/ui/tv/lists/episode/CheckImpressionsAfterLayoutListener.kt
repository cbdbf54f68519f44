/*
 * Reports the episode list's visible impressions to its callback after a layout pass has finished.
 */
package se.tv4.tv4play.ui.tv.lists.episode

import android.view.ViewTreeObserver
import se.tv4.tv4play.ui.common.tracking.getVisibleImpressions

class CheckImpressionsAfterLayoutListener(private val listView: TV4EpisodeListView): ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        val events = listView.getVisibleImpressions()
        listView.impressionCallback?.invoke(events)
        // Unregistering here makes the report happen only once.
        listView.viewTreeObserver.removeOnGlobalLayoutListener(this)
    }
}
