/*
 * Holds optional lists of preferred audio and text languages, both null by default.
 */
package se.tv4.cc3.dto

data class PreferredLanguage(
    var preferredAudio: List<String>? = null,
    var preferredText: List<String>? = null
)
