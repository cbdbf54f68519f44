package fi.welnevik.util

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class ParentFirstNestedScrollView(context: Context, attrs: AttributeSet?) : NestedScrollView(context,attrs) {

    /**
     * True only for a LinearLayoutManager showing item 0 with its top exactly at the list's top;
     * any other layout manager gives false.
     */
    private fun isFirstItemAtTop(view: RecyclerView) : Boolean {
        val layoutManager = view.layoutManager
        return if (layoutManager!=null
            && layoutManager is LinearLayoutManager
            && layoutManager.findFirstVisibleItemPosition()==0) {
            val firstItem = layoutManager.findViewByPosition(0)
            firstItem != null && firstItem.top == 0
        } else false
    }

    private val scrolledToBottom : Boolean get() {
        return !canScrollVertically(1)
    }

    override fun onNestedPreScroll(target: View, dx: Int, dy: Int, consumed: IntArray, type: Int) {
        val rv = target as? RecyclerView
        if (rv!=null && !rv.canScrollVertically(-1) && !rv.canScrollVertically(1)) {
            // recycler view cannot scroll so apply all the consumption to this scroll view
            scrollBy(0, dy)
            // Marking dy as consumed keeps the child from scrolling by the same amount.
            consumed[1] = dy
        } else if(rv != null && (dy<0 && isFirstItemAtTop(rv) || dy>0 && !scrolledToBottom)) {
            // this scroll view scrolls first while the list is at its top or this view is not at its bottom
            scrollBy(0, dy)
            consumed[1] = dy
        } else {
            // All other cases fall back to the default nested pre-scroll handling.
            super.onNestedPreScroll(target, dx, dy, consumed, type)
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        return super.dispatchTouchEvent(ev)
    }
}
