/*
 * Reports the bound adapter position to the holder's onFocused callback when its view gains focus.
 * Kind 0 expects a CompactViewHolder and any other kind a PageAssetViewHolder.
 */
package se.tv4.tv4play.ui.tv.page.adapters

import android.view.View
import androidx.recyclerview.widget.RecyclerView

// Focus listener shared by the pages panel view holders; kind selects the holder type.
class PagesFocusChangeListener(
    val holder: RecyclerView.ViewHolder,
    val kind: Int,
) : View.OnFocusChangeListener {
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        when (kind) {
            0 -> {
                // The cast runs before the focus check, so a mismatched holder throws even when
                // focus is lost.
                val holder = holder as PagesPanelAdapter.CompactViewHolder
                if (hasFocus) {
                    holder.onFocused(holder.bindingAdapterPosition)
                }
            }
            else -> {
                val holder = holder as PagesPanelAdapter.PageAssetViewHolder
                if (hasFocus) {
                    holder.onFocused(holder.bindingAdapterPosition)
                }
            }
        }
    }
}
