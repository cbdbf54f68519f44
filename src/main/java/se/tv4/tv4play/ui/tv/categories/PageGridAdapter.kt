/*
 * Binds a fixed list of pages to grid cards. Each bind sets the card's title, loads its image
 * through `ImageRender` and attaches a `ClickDispatcher` built from the holder and the page. The
 * list is given once at construction, and nothing here changes it or reports changes to it.
 */
package se.tv4.tv4play.ui.tv.categories

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.listeners.ClickDispatcher
import se.tv4.tv4play.domain.model.content.page.Page
import se.tv4.tv4play.ui.common.util.ImageRender
import se.tv4.tv4playtab.databinding.CellTvPageGridBinding

/**
 * The category grid: one card per page, showing its title and card image. A click reports the
 * card's position and page to [listener] (ClickDispatcher kind 26).
 */
class PageGridAdapter(
    private val items: List<Page>,
    private val listener: OnItemClickListener,
) : RecyclerView.Adapter<PageGridAdapter.CategoryItemViewHolder>() {

    interface OnItemClickListener {
        fun onItemClick(position: Int, page: Page)
    }

    /**
     * Carries the listener beside the binding, so code that is handed only the holder can still
     * reach it.
     */
    class CategoryItemViewHolder(
        val binding: CellTvPageGridBinding,
        val listener: OnItemClickListener,
    ) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryItemViewHolder {
        val binding = CellTvPageGridBinding.inflate(LayoutInflater.from(parent.context), parent as RecyclerView)
        return CategoryItemViewHolder(binding, listener)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: CategoryItemViewHolder, position: Int) {
        val page = items[position]
        with(holder.binding) {
            title.text = page.title
            // A page without images passes a null url to the image loader.
            ImageRender.loadImage(root.context, image, page.images?.image?.url)
            root.setOnClickListener(ClickDispatcher(26, holder, page))
        }
    }
}
