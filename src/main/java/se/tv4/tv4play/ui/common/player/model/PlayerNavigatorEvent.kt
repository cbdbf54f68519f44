/*
 * Navigation requests from the player: open CDP for a program asset id, show recommended titles,
 * or go to portability.
 */
package se.tv4.tv4play.ui.common.player.model

import se.tv4.tv4play.domain.model.content.program.ProgramAsset

sealed class PlayerNavigatorEvent {
    data class NavigateToCDP(
        val programAssetId: String,
    ) : PlayerNavigatorEvent()

    /**
     * Carries the previously playing asset's id, title and session id, each nullable, with the
     * titles to show.
     */
    data class NavigateToRecommendedTitles(
        val previousPlayingAssetId: String?,
        val previousPlayingAssetTitle: String?,
        val previousPlayerSessionId: String?,
        val recommendedTitles: List<ProgramAsset>,
    ) : PlayerNavigatorEvent()

    data object NavigateToPortability : PlayerNavigatorEvent()
}
