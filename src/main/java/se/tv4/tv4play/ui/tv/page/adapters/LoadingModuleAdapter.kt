/*
 * Backs a category page panel that holds only a loading placeholder: each item is a string, every
 * cell inflates the same loading layout, and binding a cell fires onLoadingShown so the page can
 * fetch more panels. The panel id and metadata go straight to CategoryPageAdapter.
 */
package se.tv4.tv4play.ui.tv.page.adapters

import android.view.ViewGroup
import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import se.tv4.tv4play.services.tracking.content.PanelMetaData
import se.tv4.tv4play.ui.tv.page.CarouselItemCallback
import se.tv4.tv4playtab.databinding.CellTvCategoryPageLoadingBinding

class LoadingModuleAdapter(
    panelId: String,
    panelMetaData: PanelMetaData,
    callback: DiffUtil.ItemCallback<String> = loadingModuleItemDiffCallback
) : CategoryPageAdapter<String, RecyclerView.ViewHolder>(
    panelId,
    panelMetaData,
    callback
) {
    /**
     * The carousel callback is ignored, since nothing here reports item positions.
     */
    override fun bindPanel(carouselItemCallback: (Int) -> Unit) = Unit

    companion object {
        /**
         * Every pair of strings counts as the same, unchanged item, so swapping ["a"] for ["b"]
         * dispatches no change, causes no rebind and so triggers no new onLoadingShown call.
         */
        val loadingModuleItemDiffCallback: DiffUtil.ItemCallback<String> = object : DiffUtil.ItemCallback<String>() {
            override fun areItemsTheSame(oldItem: String, newItem: String): Boolean = true

            override fun areContentsTheSame(oldItem: String, newItem: String): Boolean = true
        }
    }

    class LoadingModuleItemViewHolder(view: View) : RecyclerView.ViewHolder(view)

    /** Set by the carousel: the loading cell coming into view asks for the next panels. */
    var onLoadingShown: (() -> Unit)? = null

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The loading cell only shows a progress bar; showing it asks for more panels.
        onLoadingShown?.invoke()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // attachToParent is false because RecyclerView adds the view itself.
        val binding = CellTvCategoryPageLoadingBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return LoadingModuleItemViewHolder(binding.root)
    }
}
