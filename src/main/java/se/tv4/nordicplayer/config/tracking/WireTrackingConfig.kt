/*
 * Carries the endpoint, client name, login state, device id and reporting interval given by the
 * caller, plus a service name fixed in the class. equals and hashCode walk the same six properties
 * in the same order, so equal configs always share a hash. Because serviceName is constant,
 * equality in practice depends only on the five constructor arguments.
 */
package se.tv4.nordicplayer.config.tracking

/**
 * Wire tracking configuration.
 *
 * @property endpointUrl
 * @property serviceName
 * @property clientName
 * @property isUserLoggedIn
 * @property deviceId
 * @property trackingIntervalMs
 */
class WireTrackingConfig (
    val endpointUrl : String,
    val clientName : String,
    val isUserLoggedIn : Boolean,
    val deviceId : String,
    val trackingIntervalMs : Long
) {

    /**
     * This value is the same for every instance and is not a constructor parameter, so it never
     * changes the outcome of equals.
     */
    val serviceName = "mtv"

    override fun hashCode(): Int {
        var result = endpointUrl.hashCode()
        result = 31 * result + serviceName.hashCode()
        result = 31 * result + clientName.hashCode()
        result = 31 * result + isUserLoggedIn.hashCode()
        result = 31 * result + deviceId.hashCode()
        result = 31 * result + trackingIntervalMs.hashCode()

        return result
    }

    override fun toString(): String =
        "WireTrackingConfig(" +
            "endpointUrl=$endpointUrl, " +
            "serviceName=$serviceName, " +
            "clientName=$clientName, " +
            "isUserLoggedIn=$isUserLoggedIn, " +
            "deviceId=$deviceId, " +
            "trackingIntervalMs=$trackingIntervalMs" +
            ")"

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is WireTrackingConfig) return false
        if (endpointUrl != other.endpointUrl) return false
        if (serviceName != other.serviceName) return false
        if (clientName != other.clientName) return false
        // Login state is part of identity: two configs that differ only in isUserLoggedIn are
        // unequal and may hash differently.
        if (isUserLoggedIn != other.isUserLoggedIn) return false
        if (deviceId != other.deviceId) return false
        if (trackingIntervalMs != other.trackingIntervalMs) return false

        return true
    }
}
