/*
 * Declares how end-screen recommendations are fetched for a playback, given the current progress
 * in seconds and a force flag.
 */
package se.tv4.tv4play.services.endscreen

import se.tv4.tv4play.domain.model.content.endscreen.EndScreenRecommendation
import se.tv4.tv4play.domain.model.content.playable.AssetPlayback

interface EndScreenService {

    suspend fun fetchEndScreenRecommendations(
        playback: AssetPlayback,
        progressSeconds: Int,
        force: Boolean,
    ): EndScreenRecommendation?
}
