/*
 * Top-level Gson model of the play endpoint's JSON, grouping the bumpers, the items list, the
 * metadata and the playback block.
 */
package se.tv4.nordicplayer.service.data

import com.google.gson.annotations.SerializedName

/**
 * trackingData, userTier and contentRating are the only members declared nullable.
 */
data class PlayResponse(
    @SerializedName("bumpers")
    val adBreakBumpers: AdBreakBumpers,

    @SerializedName("items")
    val mediaBreakpoints: List<MediaBreakpoint>,

    @SerializedName("metadata")
    val metadata: Metadata,

    @SerializedName("playbackItem")
    val playback: Playback,

    @SerializedName("trackingData")
    val trackingData: TrackingData?,

    @SerializedName("userTier")
    val userTier: UserTier?,

    @SerializedName("contentRating")
    val contentRating: ContentRatingData?
)
