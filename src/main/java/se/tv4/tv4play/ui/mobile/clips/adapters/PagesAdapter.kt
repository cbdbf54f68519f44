/*
 * Shows a horizontal row of page buttons and highlights the one at selectedIndex. Each bind sets
 * the label, toggles the selection image and the container's selected state, and installs a
 * PageButtonClickListener. That listener updates selectedIndex, rebinds every button and calls
 * onItemClick. Because binding reads selectedIndex directly, the owner sets it before submitting
 * the list.
 */
package se.tv4.tv4play.ui.mobile.clips.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import se.tv4.tv4play.domain.model.content.page.Page
import se.tv4.tv4play.ui.common.widgets.view.hide
import se.tv4.tv4play.ui.common.widgets.view.show
import se.tv4.tv4playtab.databinding.CellFilterButtonBinding

class PagesAdapter(val onItemClick: (Page) -> Unit) : ListAdapter<Page, RecyclerView.ViewHolder>(diffCallback) {

    /**
     * A zero-based position, not a page id; it defaults to the first button and does not follow a
     * page when the list changes.
     */
    var selectedIndex: Int = 0

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val topButtonViewHolder = holder as TopButtonViewHolder
        val item = getItem(position)
        with(topButtonViewHolder.binding)
        {
            buttonLabel.text = item.title
            // The holder's position is compared with selectedIndex, so the highlight depends on where
            // the holder sits in the list, not on the page itself.
            if (topButtonViewHolder.absoluteAdapterPosition == selectedIndex) {
                this.buttonImage.show()
                this.container.isSelected = true
            } else {
                this.buttonImage.hide()
                this.container.isSelected = false
            }
        }
        // A new listener is set on every bind and captures that bind's item, so a recycled button
        // reports the page it currently shows.
        topButtonViewHolder.binding.root.setOnClickListener(PageButtonClickListener(this, topButtonViewHolder, item))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return TopButtonViewHolder(
            CellFilterButtonBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )
    }

    inner class TopButtonViewHolder(val binding: CellFilterButtonBinding) : RecyclerView.ViewHolder(binding.root)

    companion object {
        private val diffCallback: DiffUtil.ItemCallback<Page> = object : DiffUtil.ItemCallback<Page>() {
            override fun areContentsTheSame(
                oldItem: Page,
                newItem: Page
            ): Boolean {
                // Contents compare whole pages, while areItemsTheSame below compares only ids.
                return oldItem == newItem
            }

            override fun areItemsTheSame(
                oldItem: Page,
                newItem: Page
            ): Boolean {
                // Pages with matching ids but differing fields are rebound rather than removed and
                // inserted.
                return oldItem.id == newItem.id
            }
        }
    }
}
