package se.tv4.tv4play.api.account.impl.dtos

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class InitActivationResponse(
    @SerializedName("user_code") val userCode: String,
    @SerializedName("device_code") val deviceCode: String,
    @SerializedName("verification_url") val verificationUrl: String,
)
