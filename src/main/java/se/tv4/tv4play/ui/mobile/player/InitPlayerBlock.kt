package se.tv4.tv4play.ui.mobile.player

import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import se.tv4.nordicplayer.player.LocalPlayerImpl

/**
 * Combines the player's non-null positions with its second state flow and
 * forwards each pair to [InitPlayerPairCollector].
 */
internal suspend fun FullScreenPlayerFragment.initPlayer(impl: LocalPlayerImpl) {
    // combine emits only once both flows have a value, then on every change of either; null
    // positions never reach the view model.
    combine(
        impl.currentPosition.filterNotNull(),
        impl.endCreditsState,
    ) { position, inEndCredits -> Pair(position, inEndCredits) }
        .collect(InitPlayerPairCollector(fragment = this))
}
