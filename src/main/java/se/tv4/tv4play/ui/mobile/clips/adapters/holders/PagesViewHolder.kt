package se.tv4.tv4play.ui.mobile.clips.adapters.holders

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.urbanairship.b_2
import se.tv4.tv4playtab.databinding.CellClipsPagePagesBinding

/**
 * Binding wraps the itemView passed in instead of inflating a new layout.
 */
class PagesViewHolder(itemView: View, val onItemClick: b_2) : RecyclerView.ViewHolder(itemView) {

	val binding: CellClipsPagePagesBinding = CellClipsPagePagesBinding.bind(itemView)
}
