/*
 * Holds a mutable start and end pair of Doubles, with no defaults.
 */
package se.tv4.cc3.dto

data class EpochInformation(
  var startS: Double,
  var endS: Double
)
