/*
 * Sender callbacks: implementers must handle the connection, device-list and session events, while
 * the foreground and background hooks default to doing nothing.
 */
package se.tv4.cc3

import se.tv4.cc3.event.sender.ConnectionStateChanged
import se.tv4.cc3.event.sender.DevicesChanged
import se.tv4.cc3.event.sender.SessionEnded
import se.tv4.cc3.event.sender.SessionStarted

/**
 * Listens to the [Sender].
 */
interface ISenderListener {
    fun onConnectionStateChanged(event: ConnectionStateChanged)
    fun onDevicesChanged(event: DevicesChanged)
    fun onSessionEnded(event: SessionEnded)
    fun onSessionStarted(event: SessionStarted)
    fun onEnterForeground() {}
    fun onEnterBackground() {}
}
