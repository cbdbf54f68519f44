/*
 * Horizontal list view for category content: it reuses the basic TV list, sets a left-to-right
 * linear layout, and adds one spacing decoration sized from two dimension resources.
 */
package se.tv4.tv4play.ui.tv.page.custom

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import fi.welnevik.R
import se.tv4.tv4play.ui.tv.lists.basic.TV4BasicListView

class CategoryContentListView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet?,
    defStyleAttr: Int = 0
) : TV4BasicListView(context, attributeSet, defStyleAttr) {

    init {
        layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        // The label margin uses getDimensionPixelSize, which rounds a nonzero value to at least
        // one pixel, while the item margin uses getDimensionPixelOffset, which truncates.
        addItemDecoration(
            CategoryContentDecoration(
                labelMargin = resources.getDimensionPixelSize(R.dimen.content_page_tv_start_margin),
                itemMargin = resources.getDimensionPixelOffset(R.dimen.content_page_tv_item_end_margin),
            )
        )
    }
}
