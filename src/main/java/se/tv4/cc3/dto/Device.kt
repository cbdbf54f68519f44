/*
 * Identifies a cast device, and its routeId is what connect uses to select the route.
 */
package se.tv4.cc3.dto

data class Device(
  val id: String = "",
  val name: String = "",
  val description: String? = "",
  internal val routeId: String = "",
)
