/*
 * Describes one ad, where only id is required and the other fields default to null.
 */
package se.tv4.cc3.dto

data class Advertisement(
  val id: String,
  val duration: Double? = null,
  val name: String? = null,
  val title: String? = null,
)
