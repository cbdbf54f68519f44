/*
 * Shows the cell at the end of a panel list, and binding it requests more items for the given
 * panel id. When showProgress is true, it first sets the progress bar's bottom margin to the
 * spacing_16 dimension.
 */
package se.tv4.tv4play.ui.mobile.page.adapter.holders

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import fi.welnevik.R
import se.tv4.tv4playtab.databinding.CellContentPageItemLoadMoreBinding

class PanelLoadMoreViewHolder(
    private val binding: CellContentPageItemLoadMoreBinding,
    private val onLoadMore: (panelId: String) -> Unit
) : RecyclerView.ViewHolder(binding.rootLayout) {

    fun bind(panelId: String, showProgress: Boolean) {
        if (showProgress) {
            binding.progressBar.layoutParams = (binding.progressBar.layoutParams as ViewGroup.MarginLayoutParams).apply {
                bottomMargin = binding.rootLayout.context.resources.getDimension(
                    R.dimen.spacing_16
                ).toInt()
            }
        }
        onLoadMore.invoke(panelId)
    }
}
