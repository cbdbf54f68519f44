package se.tv4.tv4play.api.storage

interface EngineeringSettingsStore {
    val mobile: MobileEngineeringSettingsStore

    val shared: SharedEngineeringSettingsStore

    fun getDeviceSettings(): DeviceSettings

    /**
     * Switches of this device: forceMock runs the app with debug logging, as on a development
     * build.
     */
    data class DeviceSettings(val forceMock: Boolean)
}
