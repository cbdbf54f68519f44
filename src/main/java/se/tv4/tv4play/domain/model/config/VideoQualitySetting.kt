package se.tv4.tv4play.domain.model.config

/**
 * Video quality the player is asked to stream at; stored by name in the settings and the remote
 * config (video_quality_tv, video_quality_mobile).
 */
enum class VideoQualitySetting {
    AUTO,
    HIGH,
    MEDIUM,
    LOW;

    companion object {
        fun defaultSetting(): VideoQualitySetting = AUTO
    }
}

/**
 * Reads a stored or remote name, ignoring case; an unknown or empty name gives the default.
 */
fun String?.parseVideoQualitySetting(default: VideoQualitySetting): VideoQualitySetting =
    VideoQualitySetting.entries.firstOrNull { it.name.equals(this, ignoreCase = true) } ?: default
