package se.tv4.tv4play.services.image

/** The direction a gradient overlay runs in. */
enum class GradientDirection {
    LEFT_TO_RIGHT,
}
