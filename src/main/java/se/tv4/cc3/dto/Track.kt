/*
 * Holds an immutable track with an id, a TrackTypes kind, a language and a name, all required.
 */
package se.tv4.cc3.dto

import se.tv4.cc3.constants.TrackTypes

data class Track(
    val id: String,
    val type: TrackTypes,
    val language: String,
    val name: String
)
