/*
 * Describes an image by a required URL and an optional width and height.
 */
package se.tv4.cc3.dto

data class Image(
  val url: String,
  val width: Int? = null,
  val height: Int? = null
)
