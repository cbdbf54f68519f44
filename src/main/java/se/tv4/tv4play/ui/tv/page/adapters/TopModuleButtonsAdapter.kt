/*
 * Renders a row of buttons from ModuleButtonItem values, each with an optional label and optional
 * left and right icons. DiffUtil treats items with the same id as the same button and rebinds them
 * when their equality changes. Since views are recycled, every bind either sets and shows each
 * icon view or hides it, so no icon carries over from a previous item.
 */
package se.tv4.tv4play.ui.tv.page.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import se.tv4.tv4play.ui.common.widgets.textview.setTextOrHide
import se.tv4.tv4play.ui.common.widgets.view.hide
import se.tv4.tv4play.ui.common.widgets.view.show
import se.tv4.tv4playtab.databinding.CellTvCategoryPageButtonBinding

class TopModuleButtonsAdapter : ListAdapter<ModuleButtonItem, ViewHolder>(
    diffCallback
) {

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever creates this holder type; any other
        // type would throw here.
        holder as TopModuleButtonViewHolder
        val item = getItem(position)
        with(holder.binding) {
            buttonLabel.setTextOrHide(item.label)
            // A null resource hides the icon, and a non-null one both sets and shows it, so a view
            // hidden by an earlier bind becomes visible again.
            when (val leftIcon = item.leftIconResource) {
                null -> { leftButtonImage.hide() }
                else -> {
                    leftButtonImage.setImageResource(leftIcon)
                    leftButtonImage.show()
                }
            }
            when (val rightIcon = item.rightIconResource) {
                null -> { rightButtonImage.hide() }
                else -> {
                    rightButtonImage.setImageResource(rightIcon)
                    rightButtonImage.show()
                }
            }
            // A new listener is attached on each bind, replacing the old one, so a recycled button
            // acts on its current item.
            button.setOnClickListener(ModuleClickListener(item, 0))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return TopModuleButtonViewHolder(
            CellTvCategoryPageButtonBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )
    }

    private class TopModuleButtonViewHolder(val binding: CellTvCategoryPageButtonBinding) :
        ViewHolder(binding.root)

    companion object {
        /**
         * Same ids mean the same button; a changed label or icon, seen through equality, triggers
         * a rebind.
         */
        val diffCallback = object : DiffUtil.ItemCallback<ModuleButtonItem>() {
            override fun areContentsTheSame(oldItem: ModuleButtonItem, newItem: ModuleButtonItem): Boolean {
                return oldItem == newItem
            }

            override fun areItemsTheSame(oldItem: ModuleButtonItem, newItem: ModuleButtonItem): Boolean {
                return oldItem.id == newItem.id
            }
        }
    }
}
