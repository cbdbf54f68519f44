/*
 * Models the rows an episode list can show: playable, upcoming and upsell episodes, each carrying
 * its tracking metadata, plus plain title rows. Each subclass fixes its ViewType in the
 * constructor, so the row kind travels with the item itself.
 */
package se.tv4.tv4play.ui.tv.lists.episode.model

import se.tv4.tv4play.domain.model.content.series.Episode
import se.tv4.tv4play.services.tracking.content.AssetMetaData
import se.tv4.tv4play.ui.tv.cdp.ParcelableUpcomingEpisode

sealed class TV4EpisodeListItem(val viewType: ViewType) {

    data class EpisodeItem(val episode: Episode, val trackingData: AssetMetaData) : TV4EpisodeListItem(viewType = ViewType.EPISODE)
    data class UpcomingEpisodeItem(val episode: ParcelableUpcomingEpisode, val trackingData: AssetMetaData) : TV4EpisodeListItem(viewType = ViewType.UPCOMING_EPISODE)
    data class UpsellEpisodeItem(val episode: Episode, val trackingData: AssetMetaData) : TV4EpisodeListItem(viewType = ViewType.UPSELL_EPISODE)
    data class UpcomingUpsellEpisodeItem(val episode: ParcelableUpcomingEpisode, val trackingData: AssetMetaData) : TV4EpisodeListItem(viewType = ViewType.UPCOMING_UPSELL_EPISODE)
    data class TitleItem(val title: String) : TV4EpisodeListItem(viewType = ViewType.TITLE)

    /**
     * The ids 0 through 4 are distinct, so each row kind has its own number.
     */
    enum class ViewType constructor(val id: Int) {
        UPCOMING_EPISODE(0),
        UPSELL_EPISODE(1),
        UPCOMING_UPSELL_EPISODE(2),
        EPISODE(3),
        TITLE(4)
    }
}
