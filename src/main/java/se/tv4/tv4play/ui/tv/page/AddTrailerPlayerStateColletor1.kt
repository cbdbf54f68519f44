package se.tv4.tv4play.ui.tv.page

/**
 * Suspends until playerEvents completes or the calling coroutine is cancelled.
 */
private suspend fun BaseContentPageFragment.addTrailerPlayerStateColletor1() {
    trailerPlayer.localPlayer.collect(trailerPlayerEventCollector(this))
}
