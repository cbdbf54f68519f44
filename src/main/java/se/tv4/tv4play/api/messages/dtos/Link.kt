/*
 * Holds a link's text and url, filled in by Gson from the JSON keys named in @SerializedName.
 * Setters are private, so callers only read. Equality and hashing compare both fields, with null
 * equal to null.
 */
package se.tv4.tv4play.api.messages.dtos

import com.google.errorprone.annotations.Keep
import com.google.gson.annotations.SerializedName

@Keep
class Link {

    @SerializedName("text")
    var text: String? = null
        private set

    @SerializedName("url")
    var url: String? = null
        private set

    override fun toString(): String {
        return "Link(text=$text, url=$url)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Link) return false

        if (text != other.text) return false
        if (url != other.url) return false

        return true
    }

    override fun hashCode(): Int {
        // A null field adds 0 to the hash.
        var result = text?.hashCode() ?: 0
        result = 31 * result + (url?.hashCode() ?: 0)
        return result
    }
}
