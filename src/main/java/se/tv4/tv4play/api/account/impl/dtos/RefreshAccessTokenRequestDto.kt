package se.tv4.tv4play.api.account.impl.dtos

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Asks for a new access token for the given profile; the child flag selects a child profile's
 * entitlements.
 */
@Keep
data class RefreshAccessTokenRequestDto(
    @SerializedName("client_id") val clientId: String,
    @SerializedName("refresh_token") val refreshToken: String,
    @SerializedName("profile_id") val profileId: String,
    @SerializedName("is_child") val isChild: Boolean,
)
