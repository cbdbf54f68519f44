package se.tv4.nordicplayer.video.ads

/** FreeWheel reads the same per-video ad metadata as Pulse. */
data class FreeWheelAdsMetadata(
    val videoMetadata: PulseAdsVideoMetadata,
)
