/*
 * Models the in-app destinations a deep link can resolve to, as parcelable variants that fit in a
 * Bundle or Intent. It also holds a shared UriMatcher that reports code 1 for program pages on
 * four hosts.
 */
package se.tv4.tv4play.services.deeplink

import android.content.UriMatcher
import android.os.Parcelable
import kotlinx.parcelize.Parcelize

sealed class DeepLink : Parcelable {

    @Parcelize
    data class Series(
        val assetId: String,
        val autoplay: Boolean,
        val utmSource: String?,
        val sortParam: String?
    ) : DeepLink() {

        /**
         * Derived from sortParam when the object is built: "2" gives 2, while a missing or
         * non-numeric value gives null.
         */
        val sortParamAsInt: Int? = sortParam?.toIntOrNull()
    }

    @Parcelize
    data class Episode(
        val seriesId: String,
        val autoplay: Boolean,
        val utmSource: String?,
        val assetId: String
    ) : DeepLink()

    @Parcelize
    data class News(
        val nid: String,
        val autoplay: Boolean,
        val utmSource: String?,
        val assetId: String
    ) : DeepLink()

    companion object {
        val uriMatcher = UriMatcher(UriMatcher.NO_MATCH).apply {
            addURI("tv4play.se", "/program/*", 1)
            addURI("www.tv4play.se", "/program/*", 1)
            addURI("mtv.fi", "/program/*", 1)
            addURI("www.mtv.fi", "/program/*", 1)
        }
    }
}
