package com.npaw.analytics.core.options

import com.npaw.analytics.core.params.Param
import com.npaw.analytics.video.VideoOptions

import java.util.Arrays

/**
 * The main options DTO.
 * The default constructor uses a Builder with default
 * values. Please check the Builder for values.
 */
open class AnalyticsOptions(builder: Builder = Builder()) : VideoOptions(builder) {

    /**
     * Method to use when making requests to
     * the NQS. Defaults to GET.
     * @see Method
     */
    open var method: Method? = builder.getMethod()
        get() = field ?: Method.GET

    /**
     * Host to send the requests to.
     */
    open var host: String? = builder.getHost()

    /**
     * @suppress
     */
    open var isHttpSecure: Boolean = true

    /**
     * Notify the NQS regarding if the device is considered
     * anonymous. Defaults to false.
     */
    open var deviceIsAnonymous = builder.getDeviceIsAnonymous()

    /**
     * Set a specific device id, overriding the one given by the plugin.
     */
    open var deviceId = builder.getDeviceId()

    /**
     * Set the device manufacturer brand name.
     */
    open var deviceBrand = builder.getDeviceBrand()

    /**
     * Set the device code name.
     */
    open var deviceCode = builder.getDeviceCode()

    /**
     * Set the device model name.
     */
    open var deviceModel = builder.getDeviceModel()

    /**
     * Set the os name.
     */
    open var deviceOsName = builder.getDeviceOsName()

    /**
     * Set the stringified os version.
     */
    open var deviceOsVersion = builder.getDeviceOsVersion()

    /**
     * Set the device type.
     */
    open var deviceType = builder.getDeviceType()

    /**
     * User privacy protocol. Defaults to null.
     */
    @get:Param(key = "privacyProtocol", priority = 10)
    open var userPrivacyProtocol = builder.getUserPrivacyProtocol()

    /**
     * Whether to obfuscate the user's ip. Defaults to false.
     */
    @get:Param(key = "obfuscateIp", priority = 10)
    open var userObfuscateIp = builder.getUserObfuscateIp()

    /**
     * Is an ad blocker detected? Defaults to null
     */
    @get:Param(key = "adsBlocked", priority = 10)
    open var isAdBlockerDetected = builder.isAdBlockerDetected()

    /**
     * Whether to detect the app going to background automatically.
     * Defaults to true.
     */
    open var isAutoDetectBackground = true

    /**
     * Whether the options are enabled. Defaults to true.
     */
    open var isEnabled: Boolean = true

    /**
     * Send a custom username ID. Defaults to null.
     */
    @get:Param(key = "username", priority = 10)
    open var username = builder.getUsername()

    /**
     * Send a custom user type. Defaults to null.
     */
    @get:Param(key = "userType", priority = 10)
    open var userType = builder.getUserType()

    /**
     * Send a custom email ID. Defaults to null.
     */
    @get:Param(key = "email", priority = 10)
    open var userEmail = builder.getUserEmail()

    /**
     * Send a custom anonymous user ID. Defaults to null.
     */
    @get:Param(key = "anonymousUser", priority = 10)
    open var userAnonymousId = builder.getUserAnonymousId()

    /**
     * Send a custom app name. Defaults to null.
     */
    @get:Param(key = "appName", priority = 10)
    open var appName = builder.getAppName()

    /**
     * Send a custom app version. Defaults to null.
     */
    @get:Param(key = "appReleaseVersion", priority = 10)
    open var appReleaseVersion = builder.getAppReleaseVersion()

    /**
     * A representation of EDID.
     * A byte array given to the setter is converted into a string.
     */
    @get:Param(key = "edid", priority = 10)
    open var deviceEDID = builder.getDeviceEDID()

    /**
     * Set whether the user is offline or not
     * to send the events.
     */

    open var isOffline = false

    /**
     * Setter for device edid
     */
    open fun setDeviceEDID(value: ByteArray) {
        // Stores the bracketed list text, not raw bytes or hex: bytes 1, 2, -1 become "[1, 2,
        // -1]". Kotlin bytes are signed, so 0xFF is written as -1.
        deviceEDID = Arrays.toString(value)
    }

    @Suppress("UNCHECKED_CAST")
    class Builder : VideoOptions.Builder<Builder>() {

        /**
         * Unlike the other setters, method(null) keeps this value instead of clearing it.
         * Assigning null to the built options' method still reads back as GET.
         */
        private var method = Method.GET
        /**
         * host(null) clears this default. The options' host has no fallback getter, so it then
         * stays null.
         */
        private var host: String? = "analytics-collector.example"
        private var deviceIsAnonymous = false
        /**
         * These start null and each setter accepts null, so a value set earlier can be cleared
         * before build.
         */
        private var deviceId: String? = null
        private var deviceBrand: String? = null
        private var deviceCode: String? = null
        private var deviceModel: String? = null
        private var deviceOsName: String? = null
        private var deviceOsVersion: String? = null
        private var deviceType: String? = null
        private var userPrivacyProtocol: String? = null
        private var userObfuscateIp = false
        /**
         * Nullable with a null default, so leaving it unset stays distinct from false in the built
         * options.
         */
        private var isAdBlockerDetected: Boolean? = null
        private var username: String? = null
        private var userType: String? = null
        private var userEmail: String? = null
        private var userAnonymousId: String? = null
        private var appName: String? = null
        private var appReleaseVersion: String? = null
        /**
         * Kept as given. Only AnalyticsOptions.setDeviceEDID converts a byte array, so a string
         * set here is not reformatted.
         */
        private var deviceEDID: String? = null

        /**
         * The constructor reads each getter once, so later builder changes do not reach objects
         * already built. isHttpSecure, isAutoDetectBackground, isEnabled and isOffline are not
         * taken from the builder, and every built object starts with them at their defaults.
         */
        override fun build(): AnalyticsOptions {
            return AnalyticsOptions(this)
        }

        /**
         * @see AnalyticsOptions.method
         */
        fun method(method: Method?) = apply { this.method = method ?: this.method }
        /**
         * These getters are what the AnalyticsOptions constructor reads, so a value set here
         * reaches the options only through them.
         */
        fun getMethod() = method
        /**
         * @see AnalyticsOptions.host
         */
        fun host(host: String?) = apply { this.host = host }
        fun getHost() = host
        /**
         * @see AnalyticsOptions.deviceIsAnonymous
         */
        fun deviceIsAnonymous(deviceIsAnonymous: Boolean) = apply { this.deviceIsAnonymous = deviceIsAnonymous }
        fun getDeviceIsAnonymous() = deviceIsAnonymous
        /**
         * @see AnalyticsOptions.deviceBrand
         */
        fun deviceBrand(deviceBrand: String?) = apply { this.deviceBrand = deviceBrand }
        fun getDeviceBrand() = deviceBrand
        /**
         * @see AnalyticsOptions.deviceCode
         */
        fun deviceCode(deviceCode: String?) = apply { this.deviceCode = deviceCode }
        fun getDeviceCode() = deviceCode
        /**
         * @see AnalyticsOptions.deviceModel
         */
        fun deviceModel(deviceModel: String?) = apply { this.deviceModel = deviceModel }
        fun getDeviceModel() = deviceModel
        /**
         * @see AnalyticsOptions.deviceOsName
         */
        fun deviceOsName(deviceOsName: String?) = apply { this.deviceOsName = deviceOsName }
        fun getDeviceOsName() = deviceOsName
        /**
         * @see AnalyticsOptions.deviceOsVersion
         */
        fun deviceOsVersion(deviceOsVersion: String?) = apply { this.deviceOsVersion = deviceOsVersion }
        fun getDeviceOsVersion() = deviceOsVersion
        /**
         * @see AnalyticsOptions.deviceType
         */
        fun deviceType(deviceType: String?) = apply { this.deviceType = deviceType }
        fun getDeviceType() = deviceType
        /**
         * @see AnalyticsOptions.userPrivacyProtocol
         */
        fun userPrivacyProtocol(userPrivacyProtocol: String?) = apply { this.userPrivacyProtocol = userPrivacyProtocol }
        fun getUserPrivacyProtocol() = userPrivacyProtocol
        /**
         * @see AnalyticsOptions.userObfuscateIp
         */
        fun userObfuscateIp(userObfuscateIp: Boolean) = apply { this.userObfuscateIp = userObfuscateIp }
        fun getUserObfuscateIp() = userObfuscateIp
        /**
         * @see AnalyticsOptions.isAdBlockerDetected
         */
        fun isAdBlockerDetected(isAdBlockerDetected: Boolean?) = apply { this.isAdBlockerDetected = isAdBlockerDetected }
        /**
         * Shares its name with the setter above. The two overloads differ only in the argument,
         * and this one without it is the getter.
         */
        fun isAdBlockerDetected() = isAdBlockerDetected
        /**
         * @see AnalyticsOptions.username
         */
        fun username(username: String?) = apply { this.username = username }
        fun getUsername() = username
        /**
         * @see AnalyticsOptions.userType
         */
        fun userType(userType: String?) = apply { this.userType = userType }
        fun getUserType() = userType
        /**
         * @see AnalyticsOptions.userEmail
         */
        fun userEmail(userEmail: String?) = apply { this.userEmail = userEmail }
        fun getUserEmail() = userEmail
        /**
         * @see AnalyticsOptions.userAnonymousId
         */
        fun userAnonymousId(userAnonymousId: String?) = apply { this.userAnonymousId = userAnonymousId }
        fun getUserAnonymousId() = userAnonymousId
        /**
         * @see AnalyticsOptions.deviceId
         */
        fun deviceId(deviceId: String?) = apply { this.deviceId = deviceId }
        fun getDeviceId() = deviceId
        /**
         * @see AnalyticsOptions.appName
         */
        fun appName(appName: String?) = apply { this.appName = appName }
        fun getAppName() = appName
        /**
         * @see AnalyticsOptions.appReleaseVersion
         */
        fun appReleaseVersion(appReleaseVersion: String?) = apply { this.appReleaseVersion = appReleaseVersion }
        fun getAppReleaseVersion() = appReleaseVersion
        /**
         * @see AnalyticsOptions.setDeviceEDID
         */
        fun deviceEDID(deviceEDID: String?) = apply { this.deviceEDID = deviceEDID }
        fun getDeviceEDID() = deviceEDID
    }

    /**
     * Represents available methods.
     */
    enum class Method {
        /** To make the calls using the POST method.
         */
        POST,

        /** To make the calls using the GET method.
         * Defaults to this.
         */
        GET,
    }
}
