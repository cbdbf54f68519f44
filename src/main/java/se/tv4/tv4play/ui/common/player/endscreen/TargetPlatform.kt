package se.tv4.tv4play.ui.common.player.endscreen

/** The kind of device a screen is laid out for; see Context.targetPlatform(). */
enum class TargetPlatform {
    PHONE,
    TABLET,
    TV,
}
