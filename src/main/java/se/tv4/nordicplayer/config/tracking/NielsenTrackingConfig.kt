/*
 * Pairs an app id from the caller with a constant app name and a debug flag that is always false.
 * equals and hashCode cover all three, but two instances differ only when their app ids differ.
 */
package se.tv4.nordicplayer.config.tracking

/**
 * Nielsen tracking configuration.
 *
 * @property appId
 * @property appName
 * @property enableDebugMode
 */
class NielsenTrackingConfig(
    val appId: String
) {
    val appName = "TV4Play Android"

    val enableDebugMode = false

    override fun hashCode(): Int {
        var result = 0
        // result starts at 0, so the first step leaves just appId's hash. Because run is inline,
        // the return inside it leaves hashCode itself.
        run {
            result = 31 * result + appId.hashCode()
            result = 31 * result + appName.hashCode()
            result = 31 * result + enableDebugMode.hashCode()
            return result
        }
    }

    override fun toString(): String =
        "NielsenTrackingConfig(" +
            "appId=$appId, " +
            "appName=$appName, " +
            "enableDebugMode=$enableDebugMode" +
            ")"

    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o !is NielsenTrackingConfig) return false
        if (appId != o.appId) return false
        if (appName != o.appName) return false
        if (enableDebugMode != o.enableDebugMode) return false
        return true
    }

}
