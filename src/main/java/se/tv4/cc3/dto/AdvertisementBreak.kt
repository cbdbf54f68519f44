/*
 * Describes an ad break, whose isActive and hasBeenWatched are vars that can change in place.
 */
package se.tv4.cc3.dto

data class AdvertisementBreak(
  var isActive: Boolean = false,
  val advertisements: List<Advertisement>?,
  val completion: Double,
  val duration: Double,
  val isEmbedded: Boolean,
  val id: String,
  val position: Double,
  var hasBeenWatched: Boolean,
)
