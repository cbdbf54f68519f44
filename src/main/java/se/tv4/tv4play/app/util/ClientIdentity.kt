package se.tv4.tv4play.app.util

/**
 * How this app names itself to the backends: client name, and device type (null on a TV).
 */
interface ClientIdentity {
    val clientName: String

    val clientType: String?
}
