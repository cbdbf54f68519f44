/*
 * Holds one clips-page row cell, with its view binding and a callback that takes a Page.
 */
package se.tv4.tv4play.ui.mobile.clips.adapters.holders

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import se.tv4.tv4play.domain.model.content.page.Page
import se.tv4.tv4playtab.databinding.CellClipsPagePagesBinding

class PagesViewHolder(itemView: View, val onItemClick: (Page) -> Unit) : RecyclerView.ViewHolder(itemView) {

	/**
	 * Bound once to itemView, so these views belong to this row.
	 */
	val binding: CellClipsPagePagesBinding = CellClipsPagePagesBinding.bind(itemView)
}
