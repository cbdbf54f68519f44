package se.tv4.tv4play.ui.mobile.player

import se.tv4.nordicplayer.state.EndCreditsState
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import se.tv4.nordicplayer.player.Player

/**
 * Combines the player's non-null positions with whether the end credits have started and
 * forwards each pair to [InitPlayerPairCollector].
 */
internal suspend fun FullScreenPlayerFragment.initPlayer(impl: Player) {
    // combine emits only once both flows have a value, then on every change of either; null
    // positions never reach the view model.
    combine(
        impl.currentPosition.filterNotNull(),
        impl.endCreditsState,
    ) { position, endCreditsState -> Pair(position, endCreditsState != EndCreditsState.END_CREDITS_NOT_STARTED) }
        .collect(InitPlayerPairCollector(fragment = this))
}
