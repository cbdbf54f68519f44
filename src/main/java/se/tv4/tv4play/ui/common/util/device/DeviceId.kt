package se.tv4.tv4play.ui.common.util.device

import se.tv4.nordicplayer.config.DeviceType

/** The device id the ad servers get for a device type: its platform name. */
fun deviceIdFor(deviceType: DeviceType): String = deviceType.platformName()
