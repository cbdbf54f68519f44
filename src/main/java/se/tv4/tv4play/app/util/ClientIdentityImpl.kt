/*
 * Derives client name and type strings from the TV and tablet flags; TV wins over tablet and
 * reports no type.
 */
package se.tv4.tv4play.app.util

class ClientIdentityImpl(isTv: Boolean, isTablet: Boolean): ClientIdentity {
    override val clientName = when {
        isTv -> "mtv-android-tv"
        else -> "mtv-android"
    }
    override val clientType = when {
        isTv -> null
        isTablet -> "tablet"
        else -> "phone"
    }

}
