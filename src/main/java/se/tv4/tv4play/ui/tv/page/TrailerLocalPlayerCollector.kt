/*
 * Suspends while it forwards each value of trailerPlayer.localPlayer to a
 * TrailerPlayerStateEmitter built for this fragment.
 */
package se.tv4.tv4play.ui.tv.page

internal suspend fun BaseContentPageFragment.collectTrailerLocalPlayer() {
    trailerPlayer.localPlayer.collect(TrailerPlayerStateEmitter(this))
}
