/*
 * Bundles a Video with its stream type, its manifest URL and the optional licence, breakpoint, ad
 * and tracking data needed to play it, and derives from its breakpoints when end credits first
 * begin.
 */
package se.tv4.nordicplayer.video

import se.tv4.nordicplayer.video.ads.AdsMetadata
import se.tv4.nordicplayer.video.tracking.VideoTrackingMetadata

data class VideoPlayback(
    val video: Video,
    val streamType: StreamType,
    val manifestUrl: String,
    val castlabsLicense: CastlabsLicense? = null,
    val mediaBreakpoints: List<MediaBreakpoint> = emptyList(),
    val startOverManifestUrl: String? = null,
    val dvrAccessUrl: String? = null,
    val originUrl: String? = null,
    val streamInfoUrl: String? = null,
    val playUrl: String? = null,
    val liveStreamInfo: LiveStreamInfo? = null,
    val adsMetadata: AdsMetadata? = null,
    val videoTrackingMetadata: VideoTrackingMetadata? = null,
    val isStitched: Boolean = false,
    val sessionId: String? = null,
    val userTier: UserTier? = null,
    val overrideStreamingProtocol: String? = null,
) {
    /**
     * Smallest startTimeMs among END_CREDITS breakpoints: with end-credit starts of 1200000 and
     * 1150000 it yields 1150000, and it is null when there are none, including when the list is
     * empty.
     */
    val earliestEndCreditsTime: Long?
        get() = mediaBreakpoints
            .filter { it.type == MediaBreakpointType.END_CREDITS }
            .minOfOrNull { it.startTimeMs }
}
