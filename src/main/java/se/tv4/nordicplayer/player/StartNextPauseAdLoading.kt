package se.tv4.nordicplayer.player

import kotlinx.coroutines.launch

/**
 * Load the next pause ad in the background.
 */
internal fun LocalPlayerImpl.startNextPauseAdLoading() {
    // Launched in scope, so cancelling scope also stops the load.
    pauseAdLoader = scope.launch { loadNextPauseAd() }
}
