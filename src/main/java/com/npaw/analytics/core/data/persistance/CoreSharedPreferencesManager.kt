/*
 * Persists the device UUID in a private SharedPreferences file and reads it back, implementing
 * CoreStorageContract. Each write goes through an editor with apply, so the in-memory value
 * changes at once while the disk write finishes later.
 */
package com.npaw.analytics.core.data.persistance

import android.content.Context
import android.content.SharedPreferences

class CoreSharedPreferencesManager(context: Context) : CoreStorageContract {

    companion object {
        const val PREFERENCES_FILE_NAME = "npaw_app_analitics"
        const val PREFERENCES_DEVICE_UUID = "device_uuid"
    }

    private val sharedPreferences: SharedPreferences =
        context.getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE)

    /**
     * Returns -1 when the key has no stored value.
     */
    private fun getLong(key: String): Long {
        return sharedPreferences.getLong(key, -1L)
    }

    /**
     * Returns null when nothing has been saved under the key yet.
     */
    private fun getString(key: String): String? {
        return sharedPreferences.getString(key, null)
    }

    private fun saveLong(key: String, value: Long) {
        sharedPreferences.edit().putLong(key, value).apply()
    }

    private fun saveString(key: String, value: String?) {
        sharedPreferences.edit().putString(key, value).apply()
    }

    override fun getDeviceUUID(): String? {
        return getString(PREFERENCES_DEVICE_UUID)
    }

    override fun saveDeviceUUID(deviceUUID: String) {
        saveString(PREFERENCES_DEVICE_UUID, deviceUUID)
    }
}
