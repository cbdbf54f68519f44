package se.tv4.tv4play.domain.model.content.series

import se.tv4.tv4play.domain.model.content.misc.DateTime
import se.tv4.tv4play.domain.model.content.misc.Upsell

/**
 * An episode that is announced but not yet playable: its season, the series' 16:9 image, when it airs and the
 * upsell that unlocks it, if any.
 */
data class UpcomingEpisode(
    val id: String,
    val title: String,
    val seasonId: String,
    val seasonTitle: String,
    val imageUrl: String,
    val airTime: DateTime?,
    val upsell: Upsell?,
)
