package se.tv4.nordicplayer.service.data

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

import se.tv4.nordicplayer.service.adapter.EpochTimeAdapter

/**
 * Both times are parsed by EpochTimeAdapter; if a key is absent, Gson leaves the Long at 0.
 */
data class StreamInfoAdBreak(
  /**
   * Start time in milliseconds since epoch.
   */
  @JsonAdapter(EpochTimeAdapter::class)
  @SerializedName("adStart") val adStartTimeMsEpoch: Long,
  /**
   * End time in milliseconds since epoch.
   */
  @JsonAdapter(EpochTimeAdapter::class)
  @SerializedName("adEnd") val adEndTimeMsEpoch: Long,
)
