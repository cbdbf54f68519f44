package se.tv4.tv4play.api.account.impl.dtos

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class UserDto(
    @SerializedName("user_id") val userId: String?,
    @SerializedName("username") val username: String?,
    @SerializedName("first_name") val firstName: String?,
    @SerializedName("last_name") val lastName: String?,
    @SerializedName("generic_ads") val genericAds: Boolean?,
    @SerializedName("year_of_birth") val yearOfBirth: Int?,
    @SerializedName("zip_code") val zipCode: String?,
)
