/*
 * Carries an optional title and description, each null unless given.
 */
package se.tv4.cc3.dto

data class Metadata(
  val title: String? = null,
  val description: String? = null
)
