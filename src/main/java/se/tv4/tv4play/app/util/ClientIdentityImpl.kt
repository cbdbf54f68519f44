package se.tv4.tv4play.app.util

/**
 * isTv overrides isTablet. A TV reports a null device type.
 */
class ClientIdentityImpl(isTv: Boolean, isTablet: Boolean): ClientIdentity {
    private val clientName = when {
        isTv -> "mtv-android-tv"
        else -> "mtv-android"
    }
    private val deviceType = when {
        isTv -> null
        isTablet -> "tablet"
        else -> "phone"
    }

    override fun getDeviceType(): String? = deviceType
    override fun getClientName(): String = clientName
}
