package se.tv4.tv4play.ui.mobile.player

import kotlinx.coroutines.flow.FlowCollector

/**
 * Unpacks each pair and passes both values on to the fragment's player view model.
 */
internal class InitPlayerPairCollector(
    private val fragment: FullScreenPlayerFragment,
) : FlowCollector<Pair<Long, Boolean>> {
    override suspend fun emit(value: Pair<Long, Boolean>) {
        // first is the position and second the end-credits flag, as paired in initPlayer.
        fragment.playerViewModel.updatePlayerPosition(value.first, value.second)
    }
}
