package se.tv4.tv4play.ui.tv.lists.multiple

import android.view.View
import android.view.ViewGroup
import se.tv4.tv4play.ui.common.tracking.getVisibleImpressions
import se.tv4.tv4play.ui.tv.lists.basic.TV4BasicListView

class ImpressionHierarchyListener(
    private val view: TV4BasicListView,
    private val adapter: TV4MultipleListAdapter
) :
    ViewGroup.OnHierarchyChangeListener {
    /**
     * Only additions report impressions. The posted block runs after the current layout pass, once
     * the new child has a position.
     */
    override fun onChildViewAdded(parent: View, child: View) {
        // Report the impressions once the added child has been laid out
        view.post {
            adapter.impressionCallback(view.getVisibleImpressions())
        }
    }

    override fun onChildViewRemoved(parent: View, child: View) {
        // Nothing to care about here
    }
}
