/*
 * Pairs a read-only audio and text language selection, both null by default.
 */
package se.tv4.cc3.dto

data class SelectedLanguage(
    val audio: String? = null,
    val text: String? = null
)
