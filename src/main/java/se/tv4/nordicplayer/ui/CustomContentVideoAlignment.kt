package se.tv4.nordicplayer.ui

/** Where the video sits when custom content is shown under the player. */
enum class CustomContentVideoAlignment {
    TOP,
    ABOVE_CUSTOM_CONTENT,
}
