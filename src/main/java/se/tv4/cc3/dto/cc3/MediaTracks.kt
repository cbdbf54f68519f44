package se.tv4.cc3.dto.cc3

/**
 * The text tracks the receiver reports.
 */
data class MediaTracks(
    val availableTextTracks: List<MediaTrack> = emptyList()
)
