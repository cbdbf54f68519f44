/*
 * Event carrying a list of devices, typed sender:deviceschanged; toString prints that list.
 */
package se.tv4.cc3.event.sender

import se.tv4.cc3.dto.Device
import se.tv4.cc3.event.Event

class DevicesChanged(
    val devices: List<Device>
) : Event(SenderEvents.DevicesChanged.toString()) {

    override fun toString(): String =
        "Sender.DevicesChanged { type='$type', devices='$devices' }"
}
