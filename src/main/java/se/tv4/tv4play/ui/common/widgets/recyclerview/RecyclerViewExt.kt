package se.tv4.tv4play.ui.common.widgets.recyclerview

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Covers only the currently attached child views, not every adapter item.
 */
fun RecyclerView.getChildViewHolders():ArrayList<RecyclerView.ViewHolder> {
    return (0 until this.childCount).map { i ->
            this.getChildViewHolder(this.getChildAt(i))
        }
            .toCollection(ArrayList<RecyclerView.ViewHolder>())
}

/**
 * False when no adapter is set, because the position is then compared with null.
 */
fun RecyclerView.isLastItem(item: View): Boolean =
    getChildAdapterPosition(item) == this.adapter?.itemCount?.minus(1)
