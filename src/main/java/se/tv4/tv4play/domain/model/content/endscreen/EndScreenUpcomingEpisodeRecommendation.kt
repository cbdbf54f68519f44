/*
 * End-screen recommendation that pairs an UpcomingEpisode with a list of other recommended titles;
 * the empty body adds no members.
 */
package se.tv4.tv4play.domain.model.content.endscreen

import se.tv4.tv4play.domain.model.content.recommendation.RecommendedAsset
import se.tv4.tv4play.domain.model.content.series.UpcomingEpisode

data class EndScreenUpcomingEpisodeRecommendation(
    val upcomingEpisode: UpcomingEpisode,
    override val recommendedTitles: List<RecommendedAsset>,
) : EndScreenNextContentRecommendation {
}
