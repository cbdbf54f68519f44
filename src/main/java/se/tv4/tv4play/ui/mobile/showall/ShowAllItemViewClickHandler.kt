/*
 * Handles a tap on a row's more-options view. Type 0 treats the captured pair as a clip item and
 * clip holder, and any other type as an episode item and episode holder. The tapped View itself is
 * not used.
 */
package se.tv4.tv4play.ui.mobile.showall

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class ShowAllItemViewClickHandler(
    private val type: Int,
    private val holder: RecyclerView.ViewHolder,
    private val item: ShowAllAdapter.ShowAllItem,
): Function1<View, Unit> {

    override fun invoke(o: View) =
        when (type) {
            0 -> {
                (holder as ShowAllAdapter.ClipViewHolder)
                    .onMoreClick((item as ShowAllAdapter.ShowAllItem.ClipItem))
            }
            else -> {
                (holder as ShowAllAdapter.EpisodeViewHolder)
                    .onMoreClick((item as ShowAllAdapter.ShowAllItem.EpisodeItem))
            }
        }
}
