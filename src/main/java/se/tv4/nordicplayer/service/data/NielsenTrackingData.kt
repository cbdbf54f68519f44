/*
 * A Gson model of the nielsen tracking part, kept as three raw org.json objects.
 */
package se.tv4.nordicplayer.service.data

import com.google.gson.annotations.SerializedName
import org.json.JSONObject

data class NielsenTrackingData(
    @SerializedName("configuration")
    val configuration: JSONObject,
    @SerializedName("metadata")
    val metadata: JSONObject,
    @SerializedName("sessionData")
    val sessionData: JSONObject,
)
