/*
 * Holds a started PIN activation's PIN, session id, length and timeout seconds.
 */
package fi.welnevik.domain

data class PinActivationStart(
    val pin: String?,
    val sessionId: String?,
    val pinLength: Int?,
    val timeoutSeconds: Long?
)
