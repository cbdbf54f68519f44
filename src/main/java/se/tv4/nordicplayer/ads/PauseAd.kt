/*
 * Holds the image and the optional click and tracking URLs for one pause ad.
 */
package se.tv4.nordicplayer.ads

import android.net.Uri

data class PauseAd(
  val imageSource: Uri,
  val clickThroughUrl: String?,
  val trackCompleteUrl: String?,
  val trackCloseUrl: String?,
  val trackClickUrl: String?,
  val trackErrorUrl: String?,
  val trackImpressionUrls: List<String>,
)
