/*
 * Bundles the colors, direction and distance (0.6 by default) of a gradient passed to image
 * loading.
 */
package se.tv4.tv4play.services.image

data class GradientParameters(
    val colors: List<Int?>,
    val distancePercent: Float = 0.6f,
    val direction: GradientDirection,
)
