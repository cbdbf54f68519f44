/*
 * Builds a click action for the end screen that sends the playback ID, the asset's ID and title,
 * and a list of recommended titles to the fragment's navigateToRecommendedTitles. Which
 * recommendation subtype supplies the list depends on caseIndex.
 */
package se.tv4.tv4play.ui.mobile.player

import se.tv4.tv4play.domain.model.content.endscreen.EndScreenNextContentRecommendation
import se.tv4.tv4play.domain.model.content.endscreen.EndScreenProgramAssetsRecommendation
import se.tv4.tv4play.domain.model.content.endscreen.EndScreenUpcomingEpisodeRecommendation
import se.tv4.tv4play.domain.model.content.playable.PlayableAsset

/**
 * Opens the recommended titles; [caseIndex] 0 reads them from a program assets
 * recommendation, any other value from an upcoming episode recommendation.
 */
class EndScreenNextContentRecommendationAction(
    val fragment: FullScreenPlayerFragment,
    val asset: PlayableAsset?,
    val playbackId: String?,
    val recommendation: EndScreenNextContentRecommendation?,
    val caseIndex: Int,

) : () -> Unit{

    override fun invoke() {
        when (caseIndex) {
            // A null asset passes null for both the ID and the title. The recommendation cast is
            // non-null, so a null or differently typed recommendation fails when the action runs.
            0 -> fragment.navigateToRecommendedTitles(
                playbackId = playbackId,
                assetId = asset?.id,
                title = asset?.title,
                recommendedTitles = (recommendation as EndScreenProgramAssetsRecommendation).recommendedTitles,
            )
            else -> fragment.navigateToRecommendedTitles(
                playbackId = playbackId,
                assetId = asset?.id,
                title = asset?.title,
                recommendedTitles = (recommendation as EndScreenUpcomingEpisodeRecommendation).recommendedTitles,
            )
        }
    }

}
