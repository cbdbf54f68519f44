/*
 * Gson model of the playback block: alternative stream URLs, an optional stream type, a stitching
 * flag and optional license data.
 */
package se.tv4.nordicplayer.service.data

import com.google.gson.annotations.SerializedName

/**
 * All five URLs are nullable, and a missing isStitched reads as false.
 */
data class Playback(
    @SerializedName("manifestUrl")
    val manifestUrl: String?,

    @SerializedName("startoverManifestUrl")
    val startoverManifestUrl: String?,

    @SerializedName("accessUrl")
    val dvrAccessUrl: String?,

    @SerializedName("originUrl")
    val originUrl: String?,

    @SerializedName("streaminfoUrl")
    val streamInfoUrl: String?,

    @SerializedName("type")
    val streamType: StreamType?,

    @SerializedName("isStitched")
    val isStitched: Boolean,

    @SerializedName("license")
    val castlabsLicense: CastlabsLicense?,
)
