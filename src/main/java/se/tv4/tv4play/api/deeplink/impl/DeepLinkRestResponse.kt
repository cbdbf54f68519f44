/*
 * Holds a deep-link transform reply as Gson-mapped old and new link strings, kept through code
 * shrinking.
 */
package se.tv4.tv4play.api.deeplink.impl

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
public data class DeepLinkRestResponse (
    @SerializedName("old")
    public val old: String,
    @SerializedName("new")
    public val new: String,
)
