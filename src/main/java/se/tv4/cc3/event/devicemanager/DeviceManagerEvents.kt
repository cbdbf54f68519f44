/*
 * Maps each device manager event to its type string, which toString returns.
 */
package se.tv4.cc3.event.devicemanager

enum class DeviceManagerEvents(val event: String) {
    DevicesChanged("devicemanager:deviceschanged")
    ;

    override fun toString() = event
}
