/*
 * Describes a video for tracking, with live and archived-VOD flags and optional load-balancer
 * settings.
 */
package se.tv4.nordicplayer.video.tracking

data class YouboraTrackingMetadata(
    val videoId: String,
    val videoTitle: String,
    val videoCategory: String,
    val isLive: Boolean,
    val isArchivedVod: Boolean,
    val loadBalancerOptions: YouboraLoadBalancerOptions?,
)
