/*
 * Holds the arguments for the fragment's Player composable and renders it when invoked, passing a
 * null assetId on as an empty string and everything else unchanged.
 */
package se.tv4.tv4play.ui.mobile.player

import androidx.compose.runtime.Composable

import se.tv4.nordicplayer.player.Player
import se.tv4.tv4play.domain.model.content.endscreen.EndScreenRecommendation
import se.tv4.tv4play.domain.model.content.parental.ParentalRating

class PlayerContentComposable(
    val fragment: FullScreenPlayerFragment,
    val player: Player,
    val assetId: String?,
    val retry: () -> Unit,
    val videoAlreadyStarted: Boolean,
    val parentalRating: ParentalRating?,
    val endScreenRecommendation: EndScreenRecommendation?,
) {
    @Composable
    operator fun invoke() {
        fragment.Player(player, assetId.orEmpty(), retry, videoAlreadyStarted, parentalRating, endScreenRecommendation)
    }
}
