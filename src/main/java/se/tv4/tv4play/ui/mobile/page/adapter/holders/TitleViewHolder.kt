/*
 * Row holder for a content page's title cell, binding its view once when constructed so that every
 * later use shares that binding.
 */
package se.tv4.tv4play.ui.mobile.page.adapter.holders

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import se.tv4.tv4playtab.databinding.CellContentPageTitleCellBinding

class TitleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val binding = CellContentPageTitleCellBinding.bind(itemView)
}
