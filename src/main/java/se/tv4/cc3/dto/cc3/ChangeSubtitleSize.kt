/*
 * Sends the subtitle size as text to the receiver, tagged with type.
 */
package se.tv4.cc3.dto.cc3

data class ChangeSubtitleSize(
    val value: String
) : SendableCastMessage {
    val type: String = "changeSubtitleSize"
}
