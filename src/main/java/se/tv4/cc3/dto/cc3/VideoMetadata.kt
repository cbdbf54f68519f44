/*
 * Video details and flags; every field defaults to an empty string or false.
 */
package se.tv4.cc3.dto.cc3

data class VideoMetadata(
    val assetId: String = "",
    val title: String = "",
    val posterUrl: String = "",
    val subtitle: String = "",
    val isPauseDisabled: Boolean = false,
    val isLive: Boolean = false
)
