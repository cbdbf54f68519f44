/*
 * Every field is mutable and has a default, so the state can start empty and be updated field by
 * field.
 */
package se.tv4.cc3.dto

import se.tv4.cc3.constants.PlaybackStates
import se.tv4.cc3.constants.StreamTypes

data class PlaybackSessionState(
  var advertisementBreaks: List<AdvertisementBreak>? = null,
  var currentTime: Double = 0.0,
  var duration: Double = -1.0,
  var epochInformation: EpochInformation? = null,
  var inAdvertisementBreak: Boolean = false,
  var isLive: Boolean = false,
  var playbackState: PlaybackStates = PlaybackStates.Unknown,
  var seekableRange: SeekableRange? = null,
  var streamType: StreamTypes = StreamTypes.Unknown,
  var tracks: Tracks? = null
)
