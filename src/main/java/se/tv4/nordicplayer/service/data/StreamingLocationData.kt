/*
 * Describes one active stream's location from JSON; the key os fills operatingSystem, and every
 * field may be null.
 */
package se.tv4.nordicplayer.service.data

import com.google.gson.annotations.SerializedName

data class StreamingLocationData(
  @SerializedName("os")
  val operatingSystem: String?,
  @SerializedName("platform")
  val platform: String?,
  @SerializedName("title")
  val title: String?,
  @SerializedName("city")
  val city: String?
)
