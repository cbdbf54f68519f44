/*
 * Single-argument action whose type code selects the panel view holder to cast to and how its
 * argument is used. Codes 0 to 2 ignore the argument and open the more menu for the bound payload.
 * Code 3 and above treat the argument as the clicked item and the payload as the panel that
 * contains it.
 */
package se.tv4.tv4play.ui.mobile.page.adapter.holders

import androidx.recyclerview.widget.RecyclerView
import se.tv4.tv4play.domain.model.content.clip.Clip
import se.tv4.tv4play.domain.model.content.page.Page
import se.tv4.tv4play.domain.model.content.panel.ChannelPanel
import se.tv4.tv4play.domain.model.content.panel.ContinueWatchingContent
import se.tv4.tv4play.domain.model.content.panel.PagesPanel
import se.tv4.tv4play.domain.model.content.panel.SportEventsPanel
import se.tv4.tv4play.domain.model.content.panel.Panel
import se.tv4.tv4play.domain.model.content.series.Episode
import se.tv4.tv4play.domain.model.content.sport.SportEvent

class PanelItemViewAction(val holder: RecyclerView.ViewHolder, val payload: Any?, val type: Int) : (Any?) -> Unit {
    override fun invoke(itemView: Any?) {
        when (type) {
            0 -> {
                (holder as ClipsPanelViewHolder.ClipsPanelItemsAdapter.ClipViewHolder).run {
                    onMoreClick(payload as Clip)
                }
            }

            1 -> {
                (holder as ContinueWatchingPanelViewHolder.ContinueWatchingPanelItemsAdapter.PlayableViewHolder).run {
                    onMoreClick(payload as ContinueWatchingContent.ContinueWatchingItem)
                }
            }

            2 -> {
                (holder as EpisodesPanelViewHolder.EpisodesPanelItemsAdapter.EpisodeViewHolder).run {
                    onMoreClick(payload as Episode)
                }
            }

            3 -> {
                (holder as ChannelPanelViewHolder).apply {
                    // The argument is the item's id string, and the panel id and title come from
                    // the bound ChannelPanel.
                    onItemClick((itemView as String), (payload as ChannelPanel).id, (payload).title)
                }
            }

            4 -> {
                (holder as PagesPanelViewHolder).apply {
                    // The page's own type and title are passed, not the panel's, and the
                    // PagesPanel supplies only its id.
                    onItemClick((itemView as Page).id, (itemView).type, (itemView).title, (payload as PagesPanel).id)
                }
            }

            else -> (holder as SportEventsPanelViewHolder).apply {
                // The payload is cast first to Panel and then to SportEventsPanel, so any other
                // panel kind throws.
                val panel = payload as Panel
                onItemClick(itemView as SportEvent, panel as SportEventsPanel)
            }
        }
    }
}
