/*
 * Carries a load error's code and message from JSON, with nested details parsed into
 * VideoLoadErrorDetailsData when present.
 */
package se.tv4.nordicplayer.service.data

import com.google.gson.annotations.SerializedName

data class VideoLoadErrorData(
    @SerializedName("errorCode")
    val errorCode: String?,
    @SerializedName("message")
    val message: String?,
    @SerializedName("details")
    val details: VideoLoadErrorDetailsData?
)
