/*
 * Holds one service message as Gson reads it from JSON: content, id, level, an optional nested
 * Link, the publishedAt and updatedAt strings, and mode. Every field is nullable with a private
 * setter, so a key missing from the JSON leaves that field null. equals, hashCode and toString
 * cover all seven fields, and the link comparison uses Link's own equals.
 */
package se.tv4.tv4play.api.messages.dtos

import com.google.errorprone.annotations.Keep
import com.google.gson.annotations.SerializedName

@Keep
class ServiceMessageDto {

    @SerializedName("content")
    var content: String? = null
        private set

    @SerializedName("id")
    var id: String? = null
        private set

    @SerializedName("level")
    var level: String? = null
        private set

    @SerializedName("link")
    var link: Link? = null
        private set

    @SerializedName("publishedAt")
    var publishedAt: String? = null
        private set

    @SerializedName("updatedAt")
    var updatedAt: String? = null
        private set

    @SerializedName("mode")
    var mode: String? = null
        private set

    override fun toString(): String {
        return "ServiceMessageDto(" +
                "content=$content, " +
                "id=$id, " +
                "level=$level, " +
                "link=$link, " +
                "publishedAt=$publishedAt, " +
                "updatedAt=$updatedAt, " +
                "mode=$mode" +
                ")"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ServiceMessageDto) return false
        if (content != other.content) return false
        if (id != other.id) return false
        if (level != other.level) return false
        // Link.equals compares text and url, so two separate but equal Link objects still match
        // here.
        if (link != other.link) return false
        if (publishedAt != other.publishedAt) return false
        if (updatedAt != other.updatedAt) return false
        if (mode != other.mode) return false
        return true
    }

    override fun hashCode(): Int {
        // Fields are hashed in the same order equals checks them, and null adds 0, so a message
        // whose fields are all null hashes to 0.
        var result = content?.hashCode() ?: 0
        result = 31 * result + (id?.hashCode() ?: 0)
        result = 31 * result + (level?.hashCode() ?: 0)
        result = 31 * result + (link?.hashCode() ?: 0)
        result = 31 * result + (publishedAt?.hashCode() ?: 0)
        result = 31 * result + (updatedAt?.hashCode() ?: 0)
        result = 31 * result + (mode?.hashCode() ?: 0)
        return result
    }
}
