package se.tv4.tv4play.api.account.impl.dtos

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Claims read from an access token's payload; times are in seconds since the epoch.
 */
@Keep
data class JwtPayload(
    @SerializedName("iat") val issuedAt: Long?,
    @SerializedName("exp") val expiresAt: Long?,
    @SerializedName("entitlements") val entitlements: List<String>?,
)
