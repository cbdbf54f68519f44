/*
 * Wraps the activity's PlaybackErrorScreen as a composable lambda, capturing the player, content
 * id, retry callback, start flags and parental rating so it can be handed on as content.
 */
package se.tv4.tv4play.ui.tv.player

import androidx.compose.runtime.Composable
import se.tv4.nordicplayer.player.Player
import se.tv4.tv4play.domain.model.content.parental.ParentalRating

class PlayerContentComposable(
    val activity: TvPlayerActivity,
    val player: Player,
    val contentId: String?,
    val retryStart: () -> Unit,
    val autoStart: Boolean,
    val startMuted: Boolean,
    val parentalRating: ParentalRating?,
    val changedFlags: Int,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        activity.PlaybackErrorScreen(player, contentId, retryStart, autoStart, startMuted, parentalRating)
    }
}
