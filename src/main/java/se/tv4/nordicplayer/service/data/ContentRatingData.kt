/*
 * A Gson model of a content rating with its system, age rating, descriptors and product-placement
 * flag.
 */
package se.tv4.nordicplayer.service.data

import com.google.gson.annotations.SerializedName

data class ContentRatingData(
    @SerializedName("system")
    val system: String?,
    @SerializedName("ageRating")
    val ageRating: String?,
    @SerializedName("descriptors")
    val descriptors: List<String?>?,
    @SerializedName("productPlacement")
    val isProductPlacement: Boolean,
)
