/*
 * The signed-in user as the account service returns it. Every field is nullable, so a JSON key
 * that is missing or null decodes to null instead of failing.
 */
package se.tv4.tv4play.api.account.impl.dtos

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class UserDto(
    @SerializedName("userId") val userId: String?,
    @SerializedName("username") val username: String?,
    @SerializedName("firstName") val firstName: String?,
    @SerializedName("lastName") val lastName: String?,
    @SerializedName("genericAds") val genericAds: Boolean?,
    @SerializedName("yearOfBirth") val yearOfBirth: Int?,
    @SerializedName("zipCode") val zipCode: String?,
)
