package se.tv4.nordicplayer.player.cast

import se.tv4.cc3.dto.Device

/**
 * A cast device the sender sees ([device]), with whether it is the connected one.
 */
data class CastDevice(val isConnected: Boolean, val device: Device)
