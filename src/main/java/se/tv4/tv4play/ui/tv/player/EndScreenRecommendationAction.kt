/*
 * Opens the recommended titles for the end screen, passing the finished asset's id and title (null
 * when there is no asset) and a source name. kind sets how the recommendation is read: 0 as a
 * program-assets recommendation, any other value as an upcoming-episode one.
 */
package se.tv4.tv4play.ui.tv.player

import se.tv4.tv4play.domain.model.content.endscreen.EndScreenNextContentRecommendation
import se.tv4.tv4play.domain.model.content.endscreen.EndScreenProgramAssetsRecommendation
import se.tv4.tv4play.domain.model.content.endscreen.EndScreenUpcomingEpisodeRecommendation
import se.tv4.tv4play.domain.model.content.playable.PlayableAsset
import se.tv4.tv4play.domain.model.content.program.ProgramAsset

class EndScreenRecommendationAction(
    val activity: TvPlayerActivity,
    val asset: PlayableAsset?,
    val sourceName: String,
    val recommendation: EndScreenNextContentRecommendation,
    val kind: Int,
) : () -> Unit {
    override fun invoke() {
        when (kind) {
            // Only the ProgramAsset entries of the list are passed on; a recommendation of the
            // other type fails here with ClassCastException.
            0 -> activity.openRecommendedTitles(asset?.id, asset?.title, sourceName, (recommendation as EndScreenProgramAssetsRecommendation).recommendedTitles.filterIsInstance<ProgramAsset>())
            else -> activity.openRecommendedTitles(asset?.id, asset?.title, sourceName, (recommendation as EndScreenUpcomingEpisodeRecommendation).recommendedTitles.filterIsInstance<ProgramAsset>())
        }
    }
}
