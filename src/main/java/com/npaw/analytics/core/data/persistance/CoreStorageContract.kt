/*
 * Declares how the device UUID is read and stored.
 */
package com.npaw.analytics.core.data.persistance

interface CoreStorageContract {
    fun getDeviceUUID(): String?
    fun saveDeviceUUID(deviceUUID: String)
}
