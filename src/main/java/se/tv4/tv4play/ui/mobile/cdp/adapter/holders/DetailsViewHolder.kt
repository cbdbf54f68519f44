/*
 * Binds a details cell: the title, held as a string resource id, is resolved through the item
 * view's context, and the description text is used as is.
 */
package se.tv4.tv4play.ui.mobile.cdp.adapter.holders

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import se.tv4.tv4play.ui.common.widgets.textview.setTextOrHide
import se.tv4.tv4play.ui.mobile.cdp.model.CdpPageItem
import se.tv4.tv4playtab.databinding.CellCdpDetailsBinding

class DetailsViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    val binding = CellCdpDetailsBinding.bind(view)

    fun bind(item: CdpPageItem.DetailsItem) {
        // A null title id passes null on to setTextOrHide rather than calling getString.
        binding.title.setTextOrHide(item.title?.let { itemView.context.getString(it) })
        binding.description.setTextOrHide(item.description)
    }
}
