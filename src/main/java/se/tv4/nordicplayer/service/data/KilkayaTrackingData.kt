/*
 * Gson model of per-video tracking fields. Every string may be null, while isLive is a primitive
 * Boolean, so a missing isLive reads as false.
 */
package se.tv4.nordicplayer.service.data

import com.google.gson.annotations.SerializedName

data class KilkayaTrackingData(
    @SerializedName("title")
    val videoTitle: String?,

    @SerializedName("videoUrl")
    val videoUrl: String?,

    @SerializedName("videoType")
    val videoType: String?,

    @SerializedName("videoSection")
    val videoSection: String?,

    @SerializedName("image")
    val thumbnailUrl: String?,

    @SerializedName("isLive")
    val isLive: Boolean
)
