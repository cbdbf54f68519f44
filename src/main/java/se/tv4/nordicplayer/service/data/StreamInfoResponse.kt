package se.tv4.nordicplayer.service.data

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

import se.tv4.nordicplayer.service.adapter.EpochTimeAdapter

/**
 * Only the two times go through EpochTimeAdapter; durationMs is read as a plain number. Gson
 * leaves absent keys as 0 or false, and adBreaks may be null rather than empty.
 */
data class StreamInfoResponse(
  /**
   * Start time in milliseconds since epoch.
   */
  @JsonAdapter(EpochTimeAdapter::class)
  @SerializedName("startTime") val startTimeMsEpoch: Long,
  /**
   * Live edge time in milliseconds since epoch.
   */
  @JsonAdapter(EpochTimeAdapter::class)
  @SerializedName("liveEdge") val liveEdgeTimeMsEpoch: Long,
  /**
   * Stream duration in milliseconds.
   */
  @SerializedName("durationMs") val durationMs: Long,
  /**
   * Whether the stream has ended.
   */
  @SerializedName("ended") val ended: Boolean,
  /**
   * Scheduled ad breaks.
   */
  @SerializedName("adBreaks") val adBreaks: List<StreamInfoAdBreak>?,
)
