package se.tv4.tv4play.api.account.impl.dtos

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Asks for a new access token for the given profile; the child flag selects a child profile's
 * entitlements.
 */
@Keep
data class RefreshAccessTokenRequestDto(
    @SerializedName("clientId") val clientId: String,
    @SerializedName("refreshToken") val refreshToken: String,
    @SerializedName("profileId") val profileId: String?,
    @SerializedName("isChild") val isChild: Boolean,
)
