package se.tv4.cc3.dto.cc3

/**
 * The receiver's playback mode; a null isAdsPlaying leaves the ad state as it was.
 */
data class PlaybackModeChanged(
    val mode: String? = null,
    val isAdsPlaying: Boolean? = null
)
