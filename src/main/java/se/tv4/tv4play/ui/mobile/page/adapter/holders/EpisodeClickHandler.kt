/*
 * Turns an episode tap in the episodes panel into one of two holder callbacks, chosen by a mode
 * fixed at construction; as a function object it fits anywhere an (Episode) -> Unit is expected.
 */
package se.tv4.tv4play.ui.mobile.page.adapter.holders

import se.tv4.tv4play.domain.model.content.panel.Panel
import se.tv4.tv4play.domain.model.content.series.Episode
import se.tv4.tv4play.ui.mobile.contextmenu.episodeToContextMenuConfig

// Mode 0 opens the episode, any other mode opens the episode's context menu.
class EpisodeClickHandler(private val holder: EpisodesPanelViewHolder,
                          private val panel: Panel,
                          private val mode: Int) : (Episode) -> Unit {
    override fun invoke(episode: Episode) {
        when(mode) {
            // Both branches pass the panel id and title on, so the holder knows which panel the
            // tap came from.
            0 -> holder.onEpisodeClick(episode.id, panel.id, panel.title)
            else -> { holder.onContextMenuClick(episodeToContextMenuConfig(episode), panel.id, panel.title)}
        }
    }
}
