/*
 * Declares one suspending call that reports a device identifier to a remote service.
 */
package se.tv4.nordicplayer.analytics.finnpanel

interface FinnPanelApi {

    suspend fun sendDeviceId(deviceId: String)
}
