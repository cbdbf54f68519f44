/*
 * An event carrying a device list, passing the device manager's DevicesChanged string to Event.
 */
package se.tv4.cc3.event.devicemanager

import se.tv4.cc3.dto.Device
import se.tv4.cc3.event.Event

class DevicesChanged(
    val devices: List<Device>
) : Event(DeviceManagerEvents.DevicesChanged.toString()) {
    /**
     * Prints the event type and the device list.
     */
    override fun toString(): String {
        return "DeviceManager.DevicesChanged { type='${type}', devices='${devices}' }"
    }
}
