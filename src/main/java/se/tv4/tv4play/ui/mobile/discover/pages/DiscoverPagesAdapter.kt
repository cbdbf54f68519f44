/*
 * Binds a list of DiscoverPageItem into grid cells that show each page's title, image and tinted
 * gradient. ListAdapter diffs each new list against the old one with diffCallback and matches
 * items by page id. A cell's click goes to a SwitchClickListener, along with the page, the holder
 * and the sports callback from the constructor.
 */
package se.tv4.tv4play.ui.mobile.discover.pages

import app.clicks.SwitchClickListener
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import se.tv4.tv4play.ui.common.util.ImageRender
import se.tv4.tv4playtab.databinding.CellDiscoverPageItemBinding

class DiscoverPagesAdapter(
    private val onSportsPageClick: () -> Unit
) : ListAdapter<DiscoverPageItem, DiscoverPagesAdapter.DiscoverPageItemViewHolder>(diffCallback) {

    override fun onBindViewHolder(holder: DiscoverPageItemViewHolder, position: Int) {
        val pageItem = getItem(position)
        val page = pageItem.page
        with(holder.binding) {
            pageName.text = page.title

            ImageRender.loadImage(
                context = holder.itemView.context,
                imageView = image,
                url = page.images?.image?.url
            )
            // When the page has an image color, the gradient drawable is tinted with it as an int.
            // Without one, the tint is cleared so a recycled cell does not keep the previous
            // page's color.
            page.images?.image?.color?.let { backgroundColor ->
                imageGradient.background.setTint(backgroundColor.toInt())
            } ?: imageGradient.background.setTintList(null)
            // The clicked page's type picks the destination (SwitchClickListener kind 6): a clips
            // page opens the clips page, a sports page this callback, any other the content page.
            holder.itemView.setOnClickListener {
                SwitchClickListener(6, page, holder, onSportsPageClick).onClick(it)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DiscoverPageItemViewHolder {
        // The view is not attached to the parent here, because RecyclerView adds the cell view
        // itself.
        val binding = CellDiscoverPageItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)

        return DiscoverPageItemViewHolder(binding)
    }

    companion object {
        val diffCallback = object : DiffUtil.ItemCallback<DiscoverPageItem>() {
            // Items match by page id, so a page whose title or image changes is rebound in place
            // rather than removed and reinserted.
            override fun areItemsTheSame(oldItem: DiscoverPageItem, newItem: DiscoverPageItem): Boolean =
                oldItem.page.id == newItem.page.id

            // This uses DiscoverPageItem's equals, and items that compare equal are not rebound.
            override fun areContentsTheSame(oldItem: DiscoverPageItem, newItem: DiscoverPageItem): Boolean =
                oldItem == newItem
        }
    }

    class DiscoverPageItemViewHolder(val binding: CellDiscoverPageItemBinding) : RecyclerView.ViewHolder(binding.root)
}
