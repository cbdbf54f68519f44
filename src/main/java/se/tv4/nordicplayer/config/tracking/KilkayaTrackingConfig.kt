/*
 * Exposes a fixed app id and base URL as constant properties. Because equals and hashCode use only
 * these constants, every instance equals every other and all instances share one hash code.
 */
package se.tv4.nordicplayer.config.tracking

/**
 * Kilkaya tracking configuration with fixed app id and endpoint.
 *
 * @property appId
 * @property baseUrl
 */
class KilkayaTrackingConfig {
    val appId = "fi.welnevik"

    val baseUrl = "https://cl-eu2.k5a.io"

    override fun toString(): String =
        "KilkayaTrackingConfig(" +
            "appId=$appId, " +
            "baseUrl=$baseUrl" +
            ")"

    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o !is KilkayaTrackingConfig) return false

        if (appId != o.appId) return false
        if (baseUrl != o.baseUrl) return false

        return true
    }

    /**
     * The app id hash is multiplied by 31 before the base URL hash is added, so the order of the
     * two terms matters.
     */
    override fun hashCode(): Int {
        var result = appId.hashCode()
        result = 31 * result + baseUrl.hashCode()
        return result
    }
}
