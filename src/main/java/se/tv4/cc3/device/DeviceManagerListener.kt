package se.tv4.cc3.device

import se.tv4.cc3.event.Event
import se.tv4.cc3.event.devicemanager.DevicesChanged

/**
 * Listens to the [DeviceManager]; a lambda gets every event.
 */
fun interface DeviceManagerListener {
    fun onEvent(event: Event)

    fun onDevicesChanged(event: DevicesChanged) = onEvent(event)
}
