/*
 * End-screen recommendation holding only a list of recommended titles, with no episode attached.
 */
package se.tv4.tv4play.domain.model.content.endscreen

import se.tv4.tv4play.domain.model.content.recommendation.RecommendedAsset

data class EndScreenProgramAssetsRecommendation(
    override val recommendedTitles: List<RecommendedAsset>,
) : EndScreenNextContentRecommendation
