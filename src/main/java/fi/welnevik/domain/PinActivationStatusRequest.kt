/*
 * Wraps the non-null session id for a PIN activation status request.
 */
package fi.welnevik.domain

data class PinActivationStatusRequest(
    val sessionId: String
)
