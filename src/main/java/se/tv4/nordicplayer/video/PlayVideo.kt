/*
 * Combines playback data with chosen options and derives, on each read, whether the video can
 * play, which URL to load and whether it is resumable.
 */
package se.tv4.nordicplayer.video

data class PlayVideo(
    val videoPlayback: VideoPlayback,
    val playbackOptions: PlaybackOptions
) {
    /**
     * True only for live, non-CHANNEL videos, and a stitched video also needs a start-over
     * manifest URL.
     */
    val canPlay: Boolean
        get() = videoPlayback.video.let {
            it.type != VideoType.CHANNEL && it.isLive && (!videoPlayback.isStitched || videoPlayback.startOverManifestUrl != null)
        }

    // START prefers the start-over manifest, ORIGIN and START then the origin URL, otherwise the regular manifest
    val playbackUrl: String?
        get() {
            val originUrl = videoPlayback.originUrl
            val startOverManifestUrl = videoPlayback.startOverManifestUrl
            val manifestUrl = videoPlayback.manifestUrl
            val usedLiveStreamVariant = playbackOptions.usedLiveStreamVariant

            val url = if (usedLiveStreamVariant == LiveStreamVariant.START)
                startOverManifestUrl else null

            // For example, START with no start-over URL falls back to the origin URL and then the
            // manifest URL, while LIVE always gets the manifest URL.
            return url ?: (if (usedLiveStreamVariant == LiveStreamVariant.ORIGIN || usedLiveStreamVariant == LiveStreamVariant.START)
                originUrl else null) ?: manifestUrl
        }


    val isResumable: Boolean
        get() = videoPlayback.video.isLive && videoPlayback.isStitched

    companion object {
        fun copyWithOptions(video: PlayVideo, options: PlaybackOptions): PlayVideo =
            PlayVideo(video.videoPlayback, options)
    }
}
