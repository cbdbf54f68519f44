/*
 * Marks the tapped button's position as selected, rebinds all buttons via notifyDataSetChanged to
 * move the highlight, then reports the page.
 */
package se.tv4.tv4play.ui.mobile.clips.adapters

import android.view.View
import se.tv4.tv4play.domain.model.content.page.Page

class PageButtonClickListener(val adapter: PagesAdapter, val holder: PagesAdapter.TopButtonViewHolder, val page: Page) :
    View.OnClickListener {
    override fun onClick(view: View) {
        with(this.adapter) {
            selectedIndex = holder.absoluteAdapterPosition
            notifyDataSetChanged()
            onItemClick(page)
        }
    }
}
