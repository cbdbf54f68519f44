/*
 * End-screen recommendation that pairs a next Episode with a list of other recommended titles.
 */
package se.tv4.tv4play.domain.model.content.endscreen

import se.tv4.tv4play.domain.model.content.recommendation.RecommendedAsset
import se.tv4.tv4play.domain.model.content.series.Episode

data class EndScreenEpisodeRecommendation(
    val episode: Episode,
    override val recommendedTitles: List<RecommendedAsset>,
) : EndScreenNextContentRecommendation
