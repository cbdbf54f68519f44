/*
 * Shows the highlights row on the shared basic list view, backed by the highlight adapter. Every
 * scroll step collects the impressions of the visible items and passes them to the optional
 * callback.
 */
package se.tv4.tv4play.ui.tv.lists.highlight

import android.content.Context
import android.util.AttributeSet
import androidx.annotation.AttrRes
import androidx.recyclerview.widget.RecyclerView
import fi.welnevik.R
import se.tv4.tv4play.services.tracking.events.ImpressionEvent
import se.tv4.tv4play.ui.common.tracking.getVisibleImpressions
import se.tv4.tv4play.ui.tv.lists.basic.TV4BasicListView

/*
 * TV4HighlightListView
 *
 * A RecyclerView for the highlights row in the TV UI.
 */
class TV4HighlightListView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet?,
    @AttrRes defStyleAttr: Int = 0
) : TV4BasicListView(context, attributeSet, defStyleAttr) {

    val highlightAdapter = TV4HighlightAdapter(TV4HighlightAdapter.diffCallback)
    var impressionCallback: ((List<ImpressionEvent>) -> Unit)? = null

    init {
        adapter = highlightAdapter

        // onScrolled fires many times during one scroll, so the callback can receive the same
        // visible impressions repeatedly.
        addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val events = getVisibleImpressions()
                impressionCallback?.invoke(events)
            }
        })

        // Limits the view ids given to the base list's d-pad handling to the card's container and
        // image.
        allowedDpadMoveViewIds = listOf(
                R.id.card_container,
                R.id.card_image
            )
    }
}
