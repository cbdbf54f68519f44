/*
 * Holds the mute flag and start position for a preview player.
 */
package fi.welnevik.playback

data class PreviewPlayerStartupOptions (
    val muted: Boolean = true,
    val seekPositionMs: Long = 0
)
