package se.tv4.nordicplayer.devicestate

/**
 * A watcher of some device state (app in background, HDMI output) that acts on the player and is
 * released with it.
 */
interface DeviceStateManager {
    fun destroy()
}
