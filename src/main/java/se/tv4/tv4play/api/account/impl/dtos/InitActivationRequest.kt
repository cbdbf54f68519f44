/*
 * Request body that starts TV activation for the device with this id.
 */
package se.tv4.tv4play.api.account.impl.dtos

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class InitActivationRequest(
    @SerializedName("deviceId") val deviceId: String,
)
