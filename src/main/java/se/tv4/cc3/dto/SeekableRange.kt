/*
 * Holds start and end bounds as doubles plus two mutable boolean flags.
 */
package se.tv4.cc3.dto

data class SeekableRange(
    var startS: Double,
    var endS: Double,
    var isLiveDone: Boolean,
    var isMovingWindow: Boolean
)
