/*
 * Gson model of a play response's descriptive metadata: titles, episode position, duration and
 * flags for live, clip, archive and ad hiding.
 */
package se.tv4.nordicplayer.service.data

import com.google.gson.annotations.SerializedName

/**
 * The duration may be fractional or null, and episode and season numbers may be null. The non-null
 * Boolean flags read false when the JSON leaves them out.
 */
data class Metadata(
    @SerializedName("title")
    val title: String,

    @SerializedName("description")
    val description: String?,

    @SerializedName("duration")
    val durationS: Double?,

    @SerializedName("image")
    val imageUrl: String?,

    @SerializedName("isLive")
    val isLive: Boolean,

    @SerializedName("isClip")
    val isClip: Boolean,

    @SerializedName("type")
    val type: String,

    @SerializedName("seriesTitle")
    val seriesTitle: String?,

    @SerializedName("hideAds")
    val hideAds: Boolean,

    @SerializedName("isArchive")
    val isArchivedVod: Boolean,

    @SerializedName("episodeNumber")
    val episodeNumber: Int?,

    @SerializedName("seasonNumber")
    val seasonNumber: Int?,
)
