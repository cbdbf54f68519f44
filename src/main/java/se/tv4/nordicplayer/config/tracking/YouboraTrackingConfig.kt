/*
 * Combines an app name and player id from the caller with three constant account, service and
 * transaction values. toString, equals and hashCode each cover all five properties. Since the last
 * three are fixed in the class, two instances are equal exactly when appName and playerId match.
 */
package se.tv4.nordicplayer.config.tracking

/**
 * Youbora tracking configuration.
 *
 * @property appName
 * @property playerId
 * @property accountCode
 * @property serviceName
 * @property transactionCode
 */
class YouboraTrackingConfig (
    val appName: String,
    val playerId: String,
) {
    /**
     * These three values are identical in every instance and are not constructor parameters, so
     * callers cannot set them.
     */
    val accountCode = "mtvoy"
    val serviceName = "MTV"
    val transactionCode = "AVOD"

    override fun toString(): String =
        "YouboraTrackingConfig(" +
            "appName=$appName, " +
            "playerId=$playerId, " +
            "accountCode=$accountCode, " +
            "serviceName=$serviceName, " +
            "transactionCode=$transactionCode" +
            ")"

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is YouboraTrackingConfig) return false

        if (appName != other.appName) return false
        if (playerId != other.playerId) return false
        if (accountCode != other.accountCode) return false
        if (serviceName != other.serviceName) return false
        if (transactionCode != other.transactionCode) return false

        return true
    }

    /**
     * Each step multiplies the running total by 31 before adding the next property's hash, so
     * swapping two values changes the result.
     */
    override fun hashCode(): Int {
        var result = appName.hashCode()
        result = 31 * result + playerId.hashCode()
        result = 31 * result + accountCode.hashCode()
        result = 31 * result + serviceName.hashCode()
        result = 31 * result + transactionCode.hashCode()

        return result
    }
}
