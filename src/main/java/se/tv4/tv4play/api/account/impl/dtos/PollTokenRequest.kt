/*
 * Body of each token poll; it sends back both codes from the init reply along with the client id.
 */
package se.tv4.tv4play.api.account.impl.dtos

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class PollTokenRequest(
    @SerializedName("deviceCode") val deviceCode: String,
    @SerializedName("userCode") val userCode: String,
    @SerializedName("clientId") val clientId: String,
)
