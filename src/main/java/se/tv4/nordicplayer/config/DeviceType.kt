/*
 * The kinds of device the player can run on.
 */
package se.tv4.nordicplayer.config

enum class DeviceType {
    MOBILE,
    TABLET,
    TV,
    STB_TELIA,
    STB_DNA,
    CAST,
}
