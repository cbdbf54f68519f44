/*
 * Models what the player's content can be: still loading, not accessible, ready to play, or failed
 * to load.
 */
package se.tv4.tv4play.ui.common.player.model

import se.tv4.nordicplayer.video.VideoPlayback
import se.tv4.tv4play.domain.model.content.endscreen.EndScreenRecommendation
import se.tv4.tv4play.domain.model.content.parental.ParentalRating
import se.tv4.tv4play.domain.model.content.playable.AssetPlayback
import se.tv4.tv4play.domain.model.content.playable.PlayableAsset

sealed class ContentState {
    data object Loading : ContentState()

    data object NoAccess : ContentState()

    /**
     * Only videoPlayback is required; asset details, recommendation and rating may be null. It
     * also holds progress in milliseconds and flags for resume, start-over, polls and channels.
     */
    data class Playable(
        val assetPlayback: AssetPlayback?,
        val videoPlayback: VideoPlayback,
        val playableAsset: PlayableAsset?,
        val videoProgressMs: Long,
        val isResumed: Boolean,
        val autoPlayType: AutoPlayType,
        val isStartover: Boolean,
        val isPollFeatureEnabled: Boolean,
        val isChannel: Boolean,
        val endScreenRecommendation: EndScreenRecommendation?,
        val parentalRating: ParentalRating?,
    ) : ContentState()

    /**
     * Keeps the exception and, when known, the asset that failed.
     */
    data class LoadError(
        val exception: Exception,
        val playableAsset: PlayableAsset?,
    ) : ContentState()
}
