package fi.welnevik.util

import androidx.recyclerview.widget.RecyclerView

/**
 * Tells its callback whether the list is scrolled away from its top, once each time that changes.
 */
open class ScrollCallbackListener(private val onScrolledChanged: (Boolean) -> Unit) : RecyclerView.OnScrollListener() {
    private var scrolled: Boolean? = null

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        val nowScrolled = recyclerView.canScrollVertically(-1)
        if (nowScrolled != scrolled) {
            scrolled = nowScrolled
            onScrolledChanged(nowScrolled)
        }
    }
}
