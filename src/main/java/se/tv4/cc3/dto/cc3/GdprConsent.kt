/*
 * Sendable message wrapping an optional GDPR consent string, tagged with a fixed type.
 */
package se.tv4.cc3.dto.cc3

data class GdprConsent(
    val value: String? = null
) : SendableCastMessage {
    val type: String = "gdprConsentString"
}
