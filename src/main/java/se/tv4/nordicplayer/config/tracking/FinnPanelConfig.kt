/*
 * Holds a device id and a base URL as one immutable value. toString, equals and hashCode are all
 * built from those two strings, so instances compare by content.
 */
package se.tv4.nordicplayer.config.tracking

/**
 * FinnPanel tracking configuration.
 *
 * @property devideId
 * @property baseUrl
 */
class FinnPanelConfig(
    val devideId: String,
    val baseUrl: String,
) {

    override fun toString(): String =
        "FinnPanelConfig(" +
            "devideId=$devideId, " +
            "baseUrl=$baseUrl" +
            ")"

    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o !is FinnPanelConfig) return false

        if (devideId != o.devideId) return false
        if (baseUrl != o.baseUrl) return false

        return true
    }

    /**
     * Combines the two hashes as 31 * hash(devideId) + hash(baseUrl), using the same fields that
     * equals compares.
     */
    override fun hashCode(): Int {
        var result = devideId.hashCode()
        result = 31 * result + baseUrl.hashCode()
        return result
    }
}
