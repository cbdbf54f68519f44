/*
 * Holds tracking fields that Gson reads from JSON keys of the same names; every field is nullable,
 * so absent keys stay null.
 */
package se.tv4.nordicplayer.service.data

import com.google.gson.annotations.SerializedName

data class PulseTrackingData(
    @SerializedName("tags")
    val tags: String?,
    @SerializedName("shares")
    val shares: String?,
    @SerializedName("flags")
    val flags: String?,
    @SerializedName("contentForm")
    val contentForm: String?,
    @SerializedName("contentId")
    val contentId: String?
)
