/*
 * Maps a DeviceType to a platform name string; TV and both STB types share one name.
 */
package se.tv4.tv4play.ui.common.util.device

import se.tv4.nordicplayer.config.DeviceType

fun DeviceType.platformName() = when (this) {
    DeviceType.TV,
    DeviceType.STB_TELIA,
    DeviceType.STB_DNA -> "mtv_androidtv"
    DeviceType.TABLET -> "android_tab"
    else -> "android_app"
}
