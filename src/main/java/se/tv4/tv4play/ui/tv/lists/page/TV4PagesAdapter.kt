/*
 * Turns lists of TV4PageItem into page cards for both the grid and list views. ListAdapter diffs
 * each submitted list with diffCallback, onCreateViewHolder sizes each new card for the chosen
 * layout type, and onBindViewHolder hands each holder its item plus the shared panel data. The
 * focus callback and the panel data are plain fields that the owning view sets.
 */
package se.tv4.tv4play.ui.tv.lists.page

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import fi.welnevik.R
import se.tv4.tv4play.services.tracking.content.PanelMetaData
import se.tv4.tv4play.ui.tv.lists.page.TV4PagesAdapter.Companion.LayoutType
import se.tv4.tv4play.ui.tv.lists.page.model.TV4PageItem
import se.tv4.tv4playtab.databinding.CellTvPageGridBinding

class TV4PagesAdapter(
    private val layoutType: LayoutType
) : ListAdapter<TV4PageItem, RecyclerView.ViewHolder>(diffCallback){

    var onItemFocus: ((Int) -> Unit)? = null
    /**
     * The diff does not compare this, so callers must notify a rebind after changing it.
     */
    var panelMetaData: PanelMetaData? = null

    /**
     * The cast matches onCreateViewHolder, which creates every holder and ignores viewType.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as TV4PageViewHolder).bind(getItem(position), panelMetaData)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding: CellTvPageGridBinding = CellTvPageGridBinding.inflate(
            LayoutInflater.from(parent.context),
            parent as RecyclerView)
        val layoutParams = binding.contentLayout.layoutParams as RecyclerView.LayoutParams

        when (layoutType) {
            LayoutType.GRID -> {
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                binding.contentLayout.layoutParams = layoutParams
            }
            LayoutType.LIST -> {
                layoutParams.width = binding.root.context.resources
                    .getDimensionPixelSize(R.dimen.tv4_basic_card_width)
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                binding.contentLayout.layoutParams = layoutParams
            }
        }
        // The callback is captured now, so a later change to onItemFocus reaches only holders
        // created after it.
        return TV4PageViewHolder(binding, onItemFocus)
    }

    companion object {
        enum class LayoutType {
            GRID,
            LIST,
        }

        val diffCallback = object : DiffUtil.ItemCallback<TV4PageItem>() {
            override fun areItemsTheSame(oldItem: TV4PageItem, newItem: TV4PageItem): Boolean {
                // Items are matched by pageId, so a changed title or image on the same page
                // rebinds that card in place instead of removing and inserting it.
                return oldItem.pageId == newItem.pageId
            }

            override fun areContentsTheSame(oldItem: TV4PageItem, newItem: TV4PageItem): Boolean {
                return oldItem == newItem
            }
        }
    }
}
