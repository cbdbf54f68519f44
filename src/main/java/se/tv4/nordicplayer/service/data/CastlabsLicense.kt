/*
 * Gson model that reads a license server URL and its token from two renamed JSON fields.
 */
package se.tv4.nordicplayer.service.data

import com.google.gson.annotations.SerializedName

data class CastlabsLicense(
    @SerializedName("castlabsServer")
    val url: String,

    @SerializedName("castlabsToken")
    val token: String,
)
