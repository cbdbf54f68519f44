/*
 * Passes the id it gets at bind time straight to the load-more callback supplied by the adapter.
 */
package se.tv4.tv4play.ui.tv.page.adapters

import androidx.recyclerview.widget.RecyclerView
import se.tv4.tv4playtab.databinding.CellTvCategoryPanelLoadingBinding

class LoadMoreViewHolder(
    binding: CellTvCategoryPanelLoadingBinding,
    private val onLoadMore: (String) -> Unit
) : RecyclerView.ViewHolder(binding.root) {

    fun loadMore(panelId: String) {
        onLoadMore(panelId)
    }
}
