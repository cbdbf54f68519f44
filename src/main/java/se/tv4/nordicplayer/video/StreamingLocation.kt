/*
 * Holds optional device, video title and location names, and any of them may be null.
 */
package se.tv4.nordicplayer.video

data class StreamingLocation(
    val deviceName: String?,
    val videoTitle: String?,
    val locationName: String?
)
