/*
 * Pairs an optional audio track with an optional text track, both null by default.
 */
package se.tv4.cc3.dto

data class ActiveTracks(
  val audioTrack: Track? = null,
  val textTrack: Track? = null
)
