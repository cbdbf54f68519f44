/*
 * Reply to a refresh; it carries only a new access token, with no refresh token.
 */
package se.tv4.tv4play.api.account.impl.dtos

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class RefreshAccessTokenResponseDto(
    @SerializedName("accessToken") val accessToken: String,
)
