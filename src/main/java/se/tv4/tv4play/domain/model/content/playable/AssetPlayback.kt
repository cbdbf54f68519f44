/*
 * Ties a playable asset to its playback position and an optional end-screen threshold in seconds.
 */
package se.tv4.tv4play.domain.model.content.playable

data class AssetPlayback(
    val playableAsset: PlayableAsset,

    /**
     * Measured in milliseconds.
     */
    val videoProgressMs: Long,

    val endScreenLoadThresholdInSeconds: Int?,
)
