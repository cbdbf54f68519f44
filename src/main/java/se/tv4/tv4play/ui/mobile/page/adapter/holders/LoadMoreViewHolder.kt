package se.tv4.tv4play.ui.mobile.page.adapter.holders

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * The load-more cell at the end of a page's panel list. Binding it, that is scrolling it into
 * view, asks for the next page.
 */
class LoadMoreViewHolder(
    itemView: View,
    private val onLoadMore: () -> Unit,
) : RecyclerView.ViewHolder(itemView) {

    fun bind() {
        onLoadMore()
    }
}
