package se.tv4.tv4play.ui.mobile.showall

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import se.tv4.tv4play.domain.model.content.clip.Clip
import se.tv4.tv4play.domain.model.content.series.Episode

/**
 * Handles the more-options button. Type 0 means clip rows and any other type means episode rows.
 * The holder and the item must both match that choice, or the casts throw.
 */
class ShowAllItemViewClickHandler(
    private val type: Int,
    private val holder: RecyclerView.ViewHolder,
    private val item: ShowAllAdapter.ShowAllItem,
): Function1<View, Unit> {

    override fun invoke(o: View) =
        when (type) {
            0 -> {
                (holder as ShowAllAdapter.ClipViewHolder)
                    .onMoreClick((item as ShowAllAdapter.ShowAllItem.ClipItem).clip)
            }
            else -> {
                (holder as ShowAllAdapter.EpisodeViewHolder)
                    .onMoreClick((item as ShowAllAdapter.ShowAllItem.EpisodeItem).episode)
            }
        }
}

/* The holder's more-options click with the item's clip or episode, as used above. */
private fun ShowAllAdapter.ClipViewHolder.onMoreClick(clip: Clip) = onMoreClick(ShowAllAdapter.ShowAllItem.ClipItem(clip, item?.tracking))
private fun ShowAllAdapter.EpisodeViewHolder.onMoreClick(episode: Episode) =
    onMoreClick(ShowAllAdapter.ShowAllItem.EpisodeItem(episode, item?.tracking))
