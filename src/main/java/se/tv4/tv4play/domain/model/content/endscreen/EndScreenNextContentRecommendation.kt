package se.tv4.tv4play.domain.model.content.endscreen

import se.tv4.tv4play.domain.model.content.recommendation.RecommendedAsset

/** What the end screen offers after playback: next content and titles recommended with it. */
sealed interface EndScreenNextContentRecommendation {
    val recommendedTitles: List<RecommendedAsset>
}
