/*
 * Turns a season and an optional upcoming episode into the ordered list the episode adapter shows.
 * Episode items come first in season order, followed by a load-more item when the pagination
 * reports a next page. An upcoming item goes to the front when its season id matches the season's
 * id. A null season, or one without content or items, gives no episode items.
 */
package se.tv4.tv4play.ui.mobile.player

import se.tv4.tv4play.domain.model.content.panel.EpisodesPanel
import se.tv4.tv4play.domain.model.content.panel.EpisodesPanelContent
import se.tv4.tv4play.domain.model.content.series.SeasonWithEpisodes
import se.tv4.tv4play.domain.model.content.series.UpcomingEpisode
import se.tv4.tv4play.ui.tv.page.adapters.EpisodesPanelAdapter

/**
 * Builds the adapter items from [SeasonWithEpisodes], adds a load-more item when more episodes are available
 * and prepends the upcoming episode when it belongs to the same season.
 */
internal class SeasonEpisodesItems(
    private val season: SeasonWithEpisodes?,
    private val upcomingEpisode: UpcomingEpisode?,
) {
    operator fun invoke(): List<EpisodesPanelAdapter.EpisodePanelItem> {
        val content = season?.content
        val seasonEpisodes = content?.items
        var items: List<EpisodesPanelAdapter.EpisodePanelItem> =
            if (season != null && content != null && seasonEpisodes != null) {
                val episodes: List<EpisodesPanelAdapter.EpisodePanelItem> =
                    seasonEpisodes.map { EpisodesPanelAdapter.EpisodePanelItem.EpisodeItem(it) }
                // For example, 10 episodes with a next page give 11 items; a matching upcoming
                // episode makes 12, with it first.
                val hasMoreEpisodes = content.pagination.hasNextPage
                if (hasMoreEpisodes) {
                    // The load-more item carries the episodes loaded so far together with the
                    // current pagination.
                    episodes +
                        EpisodesPanelAdapter.EpisodePanelItem.LoadMoreItem(
                            EpisodesPanel(
                                "",
                                season.title,
                                EpisodesPanelContent(seasonEpisodes, content.pagination),
                            ),
                        )
                } else {
                    episodes
                }
            } else {
                emptyList()
            }

        if (upcomingEpisode != null && upcomingEpisode.seasonId == season?.id) {
            items =
                listOf(
                    EpisodesPanelAdapter.EpisodePanelItem.UpcomingEpisodeItem(upcomingEpisode),
                ) + items
        }
        return items
    }
}
