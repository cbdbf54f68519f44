/*
 * Binds search page items to discover-page cards, each showing a title, a gradient tinted with the
 * image's color, and an image loaded through ImageRender. The click callback given to the
 * constructor is passed to each holder on every bind. Diffing uses isSameItem to decide identity
 * and equals to decide contents, so ListAdapter can update just the rows that changed.
 */
package se.tv4.tv4play.ui.mobile.search.pages

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import se.tv4.tv4play.ui.common.util.ImageRender
import se.tv4.tv4play.ui.mobile.search.common.SearchItem
import se.tv4.tv4playtab.databinding.CellDiscoverPageItemBinding

class SearchContentPagesAdapter(
    private val onClick: (SearchItem.SearchPageItem) -> Unit
) : ListAdapter<SearchItem.SearchPageItem, SearchContentPagesAdapter.SearchPageViewHolder>(
    diffCallback
) {

    override fun getItemViewType(position: Int): Int {
        // The view type comes from the item, but onCreateViewHolder ignores it and always inflates
        // the same layout.
        return getItem(position).viewType
    }

    override fun onBindViewHolder(holder: SearchPageViewHolder, position: Int) {
        val clicked = getItem(position)
        holder.bind(clicked, onClick)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchPageViewHolder {
        // attachToParent is false because RecyclerView adds the view itself.
        return CellDiscoverPageItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            .let { SearchPageViewHolder(it) }
    }

    class SearchPageViewHolder(private val binding: CellDiscoverPageItemBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(item: SearchItem.SearchPageItem, onClick: (SearchItem.SearchPageItem) -> Unit) {
            binding.card.apply {
                // Set on every bind so the card fills the cell's width and wraps its height.
                layoutParams = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                )

                // Set again on every bind so a recycled holder reports the item it now shows, not
                // an earlier one.
                setOnClickListener { onClick(item) }
            }
            binding.pageName.text = item.page.title
            // mutate() keeps this cell's tint from spreading to other cells that share the same
            // drawable state.
            val gradient = binding.imageGradient.background.mutate()
            val color = item.page.images?.image?.color
            // The tint is cleared when there is no color, or a recycled holder would keep the
            // previous item's tint.
            if (color != null) gradient.setTint(color) else gradient.setTintList(null)
            // The URL can be null when the page has no image.
            ImageRender.loadImage(
                context = binding.root.context,
                imageView = binding.image,
                url = item.page.images?.image?.url,
            )
        }
    }

    companion object {
        private val diffCallback = object : DiffUtil.ItemCallback<SearchItem.SearchPageItem>() {

            override fun areItemsTheSame(
                oldItem: SearchItem.SearchPageItem,
                newItem: SearchItem.SearchPageItem
            ): Boolean {
                // Identity comes from isSameItem, so an item whose contents change is updated in
                // place rather than removed and reinserted.
                return oldItem.isSameItem(newItem)
            }

            override fun areContentsTheSame(
                oldItem: SearchItem.SearchPageItem,
                newItem: SearchItem.SearchPageItem
            ): Boolean {
                // Relies on the equality of SearchPageItem, and a false result triggers a rebind
                // of that row.
                return oldItem == newItem
            }
        }
    }
}
