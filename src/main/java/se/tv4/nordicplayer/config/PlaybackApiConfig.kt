package se.tv4.nordicplayer.config

/**
 * Configuration parameters for the playback API.
 */
public data class PlaybackApiConfig(
    val endpointUrl: String,
    public val service: String = "mtv",
    val device: String,
    val model: String,
    val protocol: String,
    val drm: String,
)
