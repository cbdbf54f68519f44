/*
 * Attaches each emitted trailer player to the fragment's trailer view, or detaches the current one
 * on null, and logs every update.
 */
package se.tv4.tv4play.ui.tv.page

import kotlinx.coroutines.flow.FlowCollector
import se.tv4.nordicplayer.player.LocalPlayer
import timber.log.Timber

class TrailerPlayerStateEmitter(
    private val fragment: BaseContentPageFragment
) : FlowCollector<LocalPlayer?> {
    override suspend fun emit(value: LocalPlayer?) {
        Timber.d("Player updated: $value")

        fragment.binding.trailerPlayerView.player = value
    }
}
