/*
 * Shows one page at a time from a PagerAdapter, keeping at most four instantiated pages in an LRU
 * cache keyed by page index. A cache miss calls instantiateItem, and each entry the cache drops is
 * passed to destroyItem. updateVisibility makes every child invisible, then shows the child that
 * isViewFromObject matches with the current page's object. Looking up that view fills the cache on
 * demand.
 */
package fi.welnevik.customviews

import android.content.Context
import android.util.AttributeSet
import android.util.LruCache
import android.view.View
import android.widget.FrameLayout
import androidx.core.view.children
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.viewpager.widget.PagerAdapter

class SimpleViewPager(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    var adapter: PagerAdapter? = null
        set(value) {
            // Evicting before assigning the field means the old pages are destroyed through the
            // old adapter.
            pageCache.evictAll()
            field = value
            updateVisibility()
        }

    var currentPage = 0
        set(value) {
            // Setting the same page again does nothing.
            if (field == value) return
            else field = value
            updateVisibility()
        }

    val currentPageView: View? get() = findPageView(currentPage)

    private val pageCache = PageCache()

    /**
     * The LruCache is sized by entry count, so at most four pages are kept.
     */
    private inner class PageCache() : LruCache<Int, Any>(4) {
        override fun create(key: Int?): Any? = if (key == null || adapter == null) null else adapter!!.instantiateItem(this@SimpleViewPager, key)
        override fun entryRemoved(evicted: Boolean, key: Int?, oldValue: Any?, newValue: Any?) {
            // A replacement with the same object is not destroyed.
            if (key == null || oldValue == null || oldValue == newValue) return
            adapter?.destroyItem(this@SimpleViewPager, key, oldValue)
        }
    }

    private fun findPageView(pageIndex: Int) = adapter?.run {
        // Reading the cache can create the page, so asking for a page's view can instantiate it.
        pageCache[pageIndex]?.let { page -> children.firstOrNull { isViewFromObject(it, page) } }
    }

    private fun updateVisibility() {
        for (child in children)
            // Children are made invisible rather than gone, so they stay in layout.
            child.isInvisible = true
        currentPageView?.isVisible = true
    }
}
